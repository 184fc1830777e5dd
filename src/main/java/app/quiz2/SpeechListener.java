package app.quiz2;

import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageButton;

/**
 * Relays speech progress to the button's highlight. Start, done and error are posted with
 * runOnUiThread on the fragment's activity.
 */
class SpeechListener extends UtteranceProgressListener {

    final QuestionFragment fragment;
    final ImageButton button;

    SpeechListener(QuestionFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onDone(String utteranceId) {
        fragment.requireActivity().runOnUiThread(new SpeechDoneRunnable(this));
    }

    @Override
    public void onError(String utteranceId) {
        fragment.requireActivity().runOnUiThread(new SpeechDoneRunnable(this));
    }

    @Override
    public void onStart(String utteranceId) {
        fragment.requireActivity().runOnUiThread(new SpeechStartRunnable(this));
    }
}
