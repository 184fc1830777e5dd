/*
 * Handles taps on the lecture chat button: it always opens the chat dialog and, when the lecture
 * has changed since history was last loaded, resets the thread with a topic prompt and loads that
 * lecture's records.
 */
package app.lecture;

import android.view.View;

import app.callbacks.ResultCallback;
import app.exam.LectureFile;

import java.util.List;

class ChatButtonListener implements View.OnClickListener {
    final LectureFragment owner;

    ChatButtonListener(LectureFragment _owner)
    {
        owner=_owner;
    }

    private void displayChatHistory(String lectureKey, List<ChatMessage> results)
    {
        owner.chatView.loadHistory(results,lectureKey);
    }

    @Override
    public void onClick(View v) {
        // Detect Topic Change
        String key = owner.host.getController().getCacheKey();
        String forKey=owner.chatView.getLectureKey();
        // The controller's cache key equals the chat's lecture key only after loadHistory has run
        // for this lecture.
        if(key.equals(forKey))
        {
            // Return Regular chat
            owner.chatView.show(owner.requireActivity());
        }
        // Requires reset
        else
        {
            owner.chatView.show(owner.requireActivity());
            // Change current topic
            LectureFile lectureFile=owner.host.getController().getFileSource().current();
            String content= TutorPrompts.buildTopicPrompt(lectureFile,owner.host.getController().getUserId());
            owner.chatView.resetThread(content);

            // Retrieve History
            owner.host.getController().loadRecords(new ResultCallback<List<ChatMessage>>() {
                @Override
                public void onResult(List<ChatMessage> messages) {
                    // Passing key stores it in ChatView, so the next click for this lecture skips
                    // the reset.
                    displayChatHistory(key,messages);
                }
            },"");
        }

    }
}
