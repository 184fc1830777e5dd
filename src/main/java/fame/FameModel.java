package fame;

import android.content.Context;

import app.helpers.AppConfig;
import com.gallatec.qualera.AppController;
import quiz.ContentInfo;
import quiz.ExamSession;
import quiz.ExpressionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The subjects the question games play on: the objective subjects of the app's first exam, and
 * the questions of the selected one, loaded as the exam loads them in practice mode.
 */
public class FameModel {

    public final List<String> subjects = new ArrayList<>();

    /**
     * The entries the leaderboard lists for the game: the subjects.
     */
    public final List<String> menu;

    private final ContentInfo content;

    private int selected = 0;

    public FameModel() {
        content = new ContentInfo(AppController.getInstance(), AppConfig.contentPaths[0]);
        content.sectionType = 1;
        content.loadQuestionSets(AppController.getInstance());
        subjects.addAll(Arrays.asList(content.objectiveSet.subjectNames));
        menu = new ArrayList<>(subjects);
    }

    public void select(int position) {
        selected = position;
    }

    /**
     * The selected subject's objective questions; an empty list when they cannot be loaded.
     */
    public List<ExpressionUtil> getQuestions() {
        Context context = AppController.getInstance();
        content.examMode = ContentInfo.ContentMode.Practice.toString();
        for (int i = 0; i < content.objectiveSet.subjects.length; i++) {
            content.objectiveSet.subjects[i].selected = i == selected;
        }
        ExamSession session = content.createSession(context);
        if (session == null || session.objectiveSession == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(session.objectiveSession.getCurrentSet().getQuestions()));
    }

    public String getSubject() {
        return subjects.get(selected);
    }
}
