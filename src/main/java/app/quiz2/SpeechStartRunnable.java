/*
 * Turns on the question fragment's speak-button highlight; SpeechListener posts it to the UI
 * thread when speech starts.
 */
package app.quiz2;

class SpeechStartRunnable implements Runnable {

    final SpeechListener listener;

    SpeechStartRunnable(SpeechListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SpeechListener speechListener = listener;
        speechListener.fragment.setSpeakingState(speechListener.button, true);
    }
}
