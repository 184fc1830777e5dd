/*
 * Tests the dictionary lookup screen and the analysis report. The notification table, where
 * submitted exam results are stored, is emptied before each test, so the report reflects only the
 * two exams submitted here. The exams are opened, answered and submitted with ExamPracticeTest's
 * helpers.
 */
package app.stats;

import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.gallatec.qualera.AnalysisActivity;
import com.gallatec.qualera.DictionaryActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.R;
import com.qualera.db.AppDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import quiz.ExamPracticeTest;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dictionary and analysis cards' screens.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryAndAnalysisTest {

    /** The database outlives a test's application here: start each test from empty tables. */
    @Before
    public void emptyTables() {
        AppDB.getInstance().getNotificationDao().deleteAll();
    }


    /**
     * Types a word, taps lookup and reads the meaning immediately after the click returns, so the
     * answer must be shown synchronously by then.
     */
    static String lookUp(DictionaryActivity screen, String word) {
        ((AutoCompleteTextView) screen.findViewById(R.id.wordInput)).setText(word);
        screen.findViewById(R.id.lookupButton).performClick();
        return ((TextView) screen.findViewById(R.id.meaningText)).getText().toString();
    }

    @Test
    public void dictionaryAnswersAWordAndAMisspellingButOnlyAWordsBeforeActivation() {
        DictionaryActivity screen = Robolectric.buildActivity(DictionaryActivity.class).setup().get();
        // The lookup button is enabled only once the screen is ready, so lookups start after that.
        Backend.waitFor(() -> screen.findViewById(R.id.lookupButton).isEnabled());

        String apple = lookUp(screen, "Apple");
        // The actual text is the failure message, so a wrong meaning shows up in the test report.
        assertTrue(apple, apple.contains("The round fruit of a tree") && !apple.contains("does not exist"));
        // A misspelling is answered with a suggested word followed by that word's meaning.
        String misspelt = lookUp(screen, "Aple");
        assertTrue(misspelt.contains("It seems you intend to type 'APPLE'"));
        assertTrue(misspelt.contains("The round fruit of a tree"));
        // A word beginning with B is refused to an unactivated user, while the A words above were
        // answered.
        assertTrue(lookUp(screen, "Balance").contains("You need to activate this app"));
        assertTrue(lookUp(screen, "Xylophonic").contains("is not in my dictionary"));
    }

    @Test
    public void analysisShowsTwoObjectiveResultsBySubjectWithTheirGroups() {
        // Two objective exams are submitted, choosing option 2 in the first and option 1 in the
        // second.
        for (int answer : new int[]{2, 1}) {
            ExamActivity exam = ExamPracticeTest.openExam(0);
            ExamPracticeTest.choose(exam, answer);
            ExamPracticeTest.submit(exam);
        }
        // Results are stored asynchronously, so the test waits until both records exist before the
        // report is built.
        Backend.waitFor(() -> AppDB.getInstance().getNotificationDao().getAll().size() == 2);

        AnalysisActivity analysis = Robolectric.buildActivity(AnalysisActivity.class).setup().get();
        ViewGroup report = analysis.findViewById(R.id.reportContainer);
        // results over time, Biology, and the groups
        assertEquals(3, report.getChildCount());
        assertEquals("Biology (17%)", ((TextView) report.getChildAt(1).findViewById(R.id.title)).getText().toString());
        List<String> texts = com.gallatec.qualera.ScreenText.of(report.getChildAt(2));
        // All the group card's texts are joined, so the line is found whichever view holds it.
        assertTrue(String.join("\n", texts).contains("Group 1: Biology 0.5"));
    }
}
