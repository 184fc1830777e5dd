package app.helpers;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.gallatec.qualera.AppController;

import java.util.Locale;

/**
 * Reads text aloud with the device's text-to-speech engine. One instance serves the app; text
 * given before the engine is ready is spoken once it is.
 */
public class ChatService {
    private static ChatService instance;

    private final TextToSpeech tts;
    private boolean ready = false;
    private String pendingText = null;
    private int utteranceCount = 0;

    private ChatService() {
        tts = new TextToSpeech(AppController.getInstance(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready) {
                    tts.setLanguage(Locale.getDefault());
                    if (pendingText != null) {
                        say(pendingText);
                        pendingText = null;
                    }
                }
            }
        });
    }

    public static synchronized ChatService getInstance() {
        if (instance == null) instance = new ChatService();
        return instance;
    }

    /** Speaks the text (markup taken away); onDone runs on the main thread when it has been read. */
    public void speak(String text, final Runnable onDone) {
        speakWithListener(text, new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (onDone != null) new android.os.Handler(android.os.Looper.getMainLooper()).post(onDone);
            }

            @Override
            public void onError(String utteranceId) {
                onDone(utteranceId);
            }
        });
    }

    /** Speaks the text (markup taken away), telling listener when it starts and ends. */
    public void speakWithListener(String text, UtteranceProgressListener listener) {
        tts.setOnUtteranceProgressListener(listener);
        String plain = Codec.clean(text);
        if (ready) say(plain);
        else pendingText = plain;
    }

    private void say(String text) {
        tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "utterance" + (++utteranceCount));
    }

    /** Stops reading aloud. */
    public void stopSpeaking() {
        pendingText = null;
        tts.stop();
    }
}
