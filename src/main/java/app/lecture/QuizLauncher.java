/*
 * Opens a tutor chat for a thread and connects it to stored history. launchQuiz shows a ChatView
 * seeded with the prompt. Each exchange the view hands back is saved as TutorChat rows tagged with
 * the thread and material codes, and the stored thread is cleared when the view asks. Recent rows
 * are then loaded back into the view. launchHomeQuiz is the general case, building an exam prompt
 * for the saved user name.
 */
package app.lecture;

import android.os.Handler;

import app.dao.TutorChat;
import app.helpers.AppConfig;
import app.helpers.Clock;

import com.gallatec.qualera.BaseActivity;
import com.qualera.db.AppSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class QuizLauncher {

    public  static void launchHomeQuiz(BaseActivity activity) {
        AppSettings appSettings = AppSettings.getInstance();
        String prompt = TutorPrompts.buildExamPrompt(appSettings.name,
                AppConfig.examName);
        launchQuiz(activity, "GENERAL", "HOME", prompt);
    }

    public static void launchQuiz(BaseActivity activity, String threadCode,
                                  String materialCode, String prompt) {

        ChatView chatView = new ChatView(activity,
                content -> saveQuestions(threadCode, materialCode, (List)content),
                new Runnable() {
                    @Override
                    public void run() {
                        TutorChat.clearThread(threadCode,null);
                    }
                });
        chatView.show(activity);
        // The prompt is set before the stored messages are requested; those arrive later through
        // the loadRecent callback.
        chatView.resetThread(prompt);
        TutorChat.loadRecent(threadCode,
                content -> loadQuestions(activity, chatView, threadCode, (List)content)
        );
    }

    private static void saveQuestions(String threadCode, String materialCode, List content) {
        List<TutorChat> rows = new ArrayList<>();
        TutorChat row;

        // Each element must be a ChatMessage. Every row gets the same thread and material codes
        // and its own current time stamp.
        for(Object obj: content) {
            ChatMessage message = (ChatMessage)obj;
            row = new TutorChat();
            row.threadCode = threadCode;
            row.materialCode = materialCode;
            row.message = message.content;
            row.isTutor = message.fromAssistant;
            row.entryDate = Clock.now();
            rows.add(row);
        }

        TutorChat.saveAll(rows,null);
    }

    private static void loadQuestions(BaseActivity activity, ChatView chatView, String threadCode, List content) {
        List<ChatMessage> messages = new ArrayList<>();
        ChatMessage message;
        for(Object obj: content) {
            TutorChat row = (TutorChat)obj;
            message = new ChatMessage(row.message, row.isTutor);
            messages.add(message);
        }

        Handler handler;
        handler = new Handler(activity.getMainLooper());
        // Posted through a main-looper handler so that loadHistory runs on the UI thread, half a
        // second after the rows are converted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatView.loadHistory(messages, threadCode);
            }
        }, 500);
    }
}
