/*
 * Reruns a Runnable every intervalMs on a Handler created on the constructing thread, while the
 * running flag is set. start and stop change the flag through reschedule, which removes any
 * pending tick before posting a new one, so repeated starts never stack ticks. The first run comes
 * one interval after start.
 */
package app.helpers;

import android.os.Handler;

public class RepeatingTask {

    boolean running = false;
    Runnable tick = null;
    int intervalMs;
    Handler handler;
    Runnable callback;

    public RepeatingTask(Runnable code, int interval) {
        intervalMs = interval;
        handler = new Handler();
        callback = code;
        tick = new Runnable() {

            @Override
            public void run() {
                // The flag is checked both before and after the run, so calling stop from inside
                // the code ends the chain.
                if (!running) return;
                code.run();
                if (!running) return;
                handler.postDelayed(tick, intervalMs);
            }
        };
    }

    private void reschedule() {
        handler.removeCallbacks(tick);
        // A zero or negative interval means nothing is ever posted.
        if (running && intervalMs > 0) {
            handler.postDelayed(tick, intervalMs);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
        reschedule();
    }

    public void start() {
        setRunning(true);
    }

    public void stop() {
        setRunning(false);
    }

}
