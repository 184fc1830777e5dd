/*
 * Clears the question fragment's speak-button highlight; SpeechListener posts it to the UI thread
 * when speech ends or fails.
 */
package app.quiz2;

class SpeechDoneRunnable implements Runnable {

    final SpeechListener listener;

    SpeechDoneRunnable(SpeechListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SpeechListener speechListener = listener;
        speechListener.fragment.setSpeakingState(speechListener.button, false);
    }
}
