package app.helpers;

import android.os.AsyncTask;

/**
 * Runs a TaskCallback's doInBackground off the main thread. onPreExecute runs before it and
 * onPostExecute after it, both on the thread that called execute (the main thread).
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {

    /**
     * The three steps of one background job, in the order they run.
     */
    public interface TaskCallback {
        void onPreExecute();

        void doInBackground();

        void onPostExecute();
    }

    private final TaskCallback callback;

    public BackgroundTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        callback.doInBackground();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        callback.onPostExecute();
    }
}
