package helpers;

import android.content.Context;

import java.util.List;

import app.actions.ActivationController;

/**
 * The chat screen as the assistant sees it: ActivationController writes its replies, options,
 * forms and suggestions through it, and MessageAdapter reports the user's taps and forms.
 */
public interface ChatListener {
    ActivationController getAssistant();

    Context getContext();

    /**
     * Runs the callback a moment later on the main thread, so a reply follows the user's message.
     */
    void runDelayed(Runnable callback);

    void onUserMessage(String msg);

    void onBotMessage(String response, boolean canGoToNext);

    void showOptions(List answers);

    /**
     * Words offered while typing in the input field.
     */
    void setSuggestions(List words);

    void clearSuggestions();

    void showInputs(List answers);
}
