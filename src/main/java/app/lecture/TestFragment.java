/*
 * Runs an exam inside the study host by acting as the ExamHost of an ExamScreen. onAttach requires
 * the context to be a StudyHost, and setTestData must supply the session and options that the
 * screen reads back through getLecture and getOptions. onCreateView builds the screen, adds an
 * optional tutor chat button and starts the screen 200 ms later. A ready result is recorded
 * through the controller, whose callback decides whether to log a new high score, mark progress
 * complete and upload stats. Destroying the view finishes the test, setting progress to 100 for
 * study-mode or non-objective files.
 */
package app.lecture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.exam.ExamResult;
import app.exam.ExamSession;
import app.exam.LectureFile;
import app.exam.Question;
import app.exam.ui.ExamHost;
import app.exam.ui.ExamScreen;
import app.exam.ui.TestOptions;
import app.helpers.BitmapLoader;
import app.helpers.Clock;
import app.home.AnalyticsLogger;
import app.home.EventType;

import com.zenvotro.nicev.ChatButton;
import com.gallatec.qualera.BaseActivity;
import com.gallatec.qualera.R;
import com.qualera.cqu.LectureTestAttribute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestFragment extends Fragment implements ExamHost {
    public static String defaultTag="test";
    StudyHost host;
    ExamScreen viewHolder;
    ExamSession lecture = null;
    TestOptions pageState = null;
    /**
     * Must run after viewHolder exists, because the button is added to the screen's root view; the
     * chat panel saves history under the current question's key and syncs that key through the
     * controller.
     */
    private void initTutorButton() {
        LectureFile course = host.getController().getFileSource().current();

        // With the chatbot disabled, tutorButton and chatPanel stay null, and refreshChat then
        // returns at once.
        if (!course.testAttribute.EnableChatBot)
        {
            return;
        }

        tutorButton = new ChatButton(getContext());
        tutorButton.setIcon(BitmapLoader.loadDrawable(getContext(), R.drawable.chat_border));
        tutorButton.setFocusColor(Color.WHITE);
        tutorButton.setTypeface(null, Typeface.BOLD);
        tutorButton.setUnfocusColor(ContextCompat.getColor(getContext(), R.color.themed_accent_color));
        tutorButton.setText("Tutor");

        // New size in pixels
        int newSizeInPixels = getContext().getResources().getDimensionPixelSize(R.dimen.floatting_button_size);
        int additionalMarginInPixels = getContext().getResources().getDimensionPixelSize(R.dimen.floatting_button_margin);

        // Create a new RelativeLayout.LayoutParams with desired size
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newSizeInPixels, newSizeInPixels);

        // Align button to the right and bottom
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        // Apply margins
        layoutParams.setMargins(0, 0, additionalMarginInPixels, additionalMarginInPixels);

        viewHolder.getRootView().addView(tutorButton, layoutParams);

        chatPanel = new ChatView((BaseActivity) getActivity(), TestFragment.this::saveChatHistory, new Runnable() {
            @Override
            public void run() {
                getController().syncKey(currentKey(),null);
            }
        });

        tutorButton.setOnClickListener(TestFragment.this::onTutorClick);

    }

    /**
     * The key comes from the current question's lower-cased topic passed through buildKey, so chat
     * history is stored per topic and the key changes as the user moves between questions.
     */
    private String currentKey(){
        String key = getLecture().getCurrentSection().getCurrentQuestion().topic.toLowerCase();
        return getController().buildKey(key);
    }

    ChatButton tutorButton;

    ChatView chatPanel;

    /**
     * Shows the panel every time, but resets the thread and reloads history only when the panel
     * holds a key other than the current one.
     */
    private void refreshChat() {
        if (chatPanel == null) {
            return;
        }
        chatPanel.show(getActivity());
        String chatKey = this.currentKey();
        if (chatKey.equals(chatPanel.getLectureKey())) {
            return;
        }

        Question question = lecture.getCurrentSection().getCurrentQuestion();
        LectureFile course = host.getProgressSession().navigator.current();
        String promptText = "";

        ExamSession lec = getLecture();

        // Order matters: a timed, unlocked session gets the quiz prompt even when paused or
        // finished; only other paused or finished sessions get the answered-quiz prompt, and
        // everything else falls back to the quiz prompt.
        if ((lec.isTimed() && !lec.isLocked())) {
            promptText = TutorPrompts.buildQuizPrompt(course, question, getController().getUserId());
        } else if (getLecture().isPaused() || getLecture().isFinished()) {
            promptText = TutorPrompts.buildAnsweredQuizPrompt(course, question, getController().getUserId());
        } else {
            promptText = TutorPrompts.buildQuizPrompt(course, question, getController().getUserId());
        }

        chatPanel.resetThread(promptText);

        // chatKey was taken before the asynchronous load, so the history is tagged with the key
        // that was current at click time.
        getController().loadRecords((chatHistory) -> {
            showChatList(chatKey, (List) chatHistory);
        }, currentKey());
    }

    private void saveChatHistory(List chats) {
        getController().submitRecords(chats, currentKey(), null);
    }

    private void onTutorClick(View view) {
        refreshChat();
    }

    private void showChatList(String chatKey, List chats) {
        chatPanel.loadHistory(chats,chatKey);
    }

    /**
     * The flag array comes from updateRecord: index 0 marks a novel result and index 1 a new high
     * score.
     */
    private void handleScore(ExamResult result, Boolean[] isObjectiveMode) {

        Boolean novel = isObjectiveMode[0];
        Boolean isHighScore = isObjectiveMode[1];
        ExamSession session = this.lecture;


        // A high score counts only for untimed sessions or timed sessions that are locked; for
        // example, a high score in a timed, unlocked session is neither logged nor set to 100
        // here.
        if (((session.isTimed() && session.isLocked()) || !session.isTimed()) && isHighScore) {

            String lessonTitle = getController().getFileSource().current().getTitle();

            // Positional arguments: %1$s is the user id, %2$s the rounded adjusted mark (used
            // twice), %3$s the lesson title and %4$s the formatted total time.
            String message = String.format("\ud83d\ude80 Whoa, Nailed it %1$s! \ud83c\udf1f\n\nGuess what? You're now the proud owner of a shiny new high score (%2$s) in %3$s! \ud83d\udcda Your score of %2$s is absolutely dazzling, and you did it all in %4$s! \ud83d\udd52 High-five to you!\n\nKeep riding this wave of awesomeness and let the good times of learning roll! \ud83c\udf89\ud83c\udf88",
                    getController().getUserId(),
                    result.getAdjustedTmarkRounded(),
                    lessonTitle,
                    Clock.formatDuration(result.getTotalTime())
            );

            Map attrs = new HashMap();
            attrs.put("ClassroomActivity", "Classroom");
            AnalyticsLogger.logEvent("Classroom", message, EventType.NEW_SCORE.toString(), attrs);

            getController().updateProgress(100);
        }

        // Read-only sessions and non-objective files count as complete whatever the score.
        if (session.isReadOnly() || !getController().getFileSource().current().testAttribute.IsObjective) {
            getController().updateProgress(100);
        }

        if (!isHighScore && !novel) {

        }

        // Stats are uploaded for every result that reaches this method.
        getController().uploadStats(this.lecture, getController().getFileSource().current());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The screen calls back into this fragment through the ExamHost methods below, so
        // setTestData should have run before this point.
        viewHolder = new ExamScreen(this, inflater, container);
        viewHolder.setTabsVisible(false);
        initTutorButton();


        // Posting with a delay means start runs only after onCreateView has returned the root view
        // to the fragment.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewHolder.start();
            }
        },200);
        return viewHolder.getRootView();
    }

    @Override
    public void onDestroyView() {
        // Leaving the screen always counts as finishing the test, without a logout request.
        finishTest(false);
        super.onDestroyView();
    }

    public LectureController getController(){
        return host.getController();
    }
    /**
     * Study-mode or non-objective files are marked 100% on the host, then the logout flag is
     * passed to the screen.
     */
    public void finishTest(boolean requestLogout) {

        LectureController controller = host.getController();

        LectureTestAttribute options = controller.getFileSource().current().testAttribute;

        if (options.IsStudyMode() || !options.IsObjective) {
            host.updateProgress(100);
        }


        viewHolder.requestLogOut(requestLogout);
    }

    public void setTestData(ExamSession lecture, TestOptions pageState) {
        this.lecture = lecture;
        this.pageState = pageState;
    }



    @Override
    public AppCompatActivity getHostActivity() {
        return (AppCompatActivity) getActivity();
    }

    @Override
    public ExamSession getLecture() {
        return lecture;
    }

    @Override
    public void onQuestionChanged(Question currentQuestion) {
    }

    @Override
    public TestOptions getOptions() {
        return pageState;
    }

    @Override
    public Bitmap getHelpImage() {
        return null;
    }

    @Override
    public void reload() {
        host.reload();
    }

    @Override
    public void onResultReady(ExamResult result) {
        // Read-only sessions are never recorded, so handleScore and the stats upload are skipped.
        if (lecture.isReadOnly()) {
            return;
        }
        // The controller's callback result is cast to Boolean[] and handed on as the novel and
        // high-score flags.
        getController().updateRecord(result, null, allowed -> {
            handleScore(result, (Boolean[]) allowed);
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that is not a StudyHost fails here at attach time rather than on the first later
        // use of host.
        if (context instanceof StudyHost) {
            host = (StudyHost) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement the appropriate interface");
        }
    }


}
