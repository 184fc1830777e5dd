/*
 * Takes the sample exam through its screens. openExam walks from home to the exam list, the
 * subject setup and the exam. choose, submit and confirm drive the answers and the confirmation
 * dialog, and ButtonStateHolder.lastResult gives the scored TestResult. The first test scores an
 * objective and a theory exam, then opens and deletes their records in ResultHistoryActivity,
 * which needs both records in AppDB. The second test runs Backend.start() around a report-error
 * request and checks the fields the server received.
 */
package quiz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.ResultHistoryActivity;
import com.gallatec.qualera.SelectExamActivity;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.SubjectActivity;
import com.qualera.db.AppDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import app.helpers.ButtonStateHolder;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sample exam from the home screen's exam card to the stored result and the history.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamPracticeTest {

    /** The database outlives a test's application here: start each test from empty tables. */
    @Before
    public void emptyTables() {
        // Only the notification table is cleared. The history check counts its rows and expects
        // exactly the two this test adds.
        AppDB.getInstance().getNotificationDao().deleteAll();
    }


    /**
     * RecyclerView creates its child views only once it is laid out, so the list is measured and
     * laid out at a fixed 1080 by 1920 before getChildAt is used. The same list is returned so the
     * call can sit inside an expression or a wait condition.
     */
    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Clicks the positive button of the most recent dialog, which must be an AlertDialog. It then
     * idles the main looper so the work posted by the click runs before the caller reads any
     * results.
     */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home card → exam row (0 objective, 1 theory) → subject tab → settings tab → the exam. */
    public static ExamActivity openExam(int row) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.cardListLayout);
        ViewGroup cards = start.findViewById(R.id.cardListLayout);
        // Card 0 must open the exam list, as the class-name check confirms.
        cards.getChildAt(0).performClick();
        Intent select = shadowOf(start).getNextStartedActivity();
        assertEquals(SelectExamActivity.class.getName(), select.getComponent().getClassName());

        SelectExamActivity exams = Robolectric.buildActivity(SelectExamActivity.class, select).setup().get();
        RecyclerView list = laidOut(exams.findViewById(R.id.exam_list));
        // Exactly two exams are listed, so row must be 0 or 1.
        assertEquals(2, list.getAdapter().getItemCount());
        list.getChildAt(row).performClick();
        Intent subjects = shadowOf(exams).getNextStartedActivity();

        SubjectActivity setup = Robolectric.buildActivity(SubjectActivity.class, subjects).setup().get();
        // buttonStart is clicked twice: the first click moves from the subject tab to settings,
        // and only the second may start an activity, which must be ExamActivity.
        setup.findViewById(R.id.buttonStart).performClick();
        setup.findViewById(R.id.buttonStart).performClick();
        Intent exam = shadowOf(setup).getNextStartedActivity();
        assertEquals(ExamActivity.class.getName(), exam.getComponent().getClassName());
        return Robolectric.buildActivity(ExamActivity.class, exam).setup().get();
    }

    /**
     * option is 1-based, so the row used is option - 1 in choicesPanel, and its radio button is
     * clicked.
     */
    public static void choose(ExamActivity exam, int option) {
        ViewGroup choices = exam.findViewById(R.id.choicesPanel);
        choices.getChildAt(option - 1).findViewById(R.id.radio_button_id).performClick();
    }

    /**
     * The result is read from the static ButtonStateHolder.lastResult, so it is whatever the last
     * scoring stored there.
     */
    public static TestResult submit(ExamActivity exam) {
        exam.findViewById(R.id.submitButton).performClick();
        confirm();
        return ButtonStateHolder.lastResult;
    }

    @Test
    public void objectiveAndTheoryExamsAreScoredStoredAndListed() {
        // Biology 2019: the right options are 2, 3 and 1; the first is right, the second wrong.
        ExamActivity objective = openExam(0);
        choose(objective, 2);
        objective.findViewById(R.id.nextButton).performClick();
        choose(objective, 1);
        // The time runs out while the submit dialog is open; confirming then adds no second result.
        objective.findViewById(R.id.submitButton).performClick();
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        // idleFor moves the fake clock forward and runs every delayed message due in that time, so
        // the exam timer fires while the dialog is still showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestResult first = ButtonStateHolder.lastResult;
        // One right answer of three questions gives a score of 1.0 out of 3.0.
        assertEquals(1.0, first.totalScore, 0.001);
        assertEquals(3.0, first.totalPossible, 0.001);
        assertTrue(first.isObjective());
        // After confirming, the result dialog is the latest one. Its chart tab puts a
        // HorizontalScrollView first in resultChartLayout.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        result.findViewById(R.id.rbtnChart).performClick();
        ViewGroup charts = result.findViewById(R.id.resultChartLayout);
        assertTrue(charts.getChildAt(0) instanceof HorizontalScrollView);

        // Theory Biology 2019: question 2 wants the final answer 4 (2 marks); question 1 is graded
        // by closeness to its solution (4 marks).
        ExamActivity theory = openExam(1);
        ((EditText) theory.findViewById(R.id.answerText)).setText("glucose");
        theory.findViewById(R.id.nextButton).performClick();
        ((EditText) theory.findViewById(R.id.answerText)).setText("4");
        TestResult second = submit(theory);
        assertTrue(second.isTheory());
        // Question 2's 2 marks plus a partial grade for question 1 put the score between 2 and
        // just under 6; full marks on both would reach 6 and fail the check.
        assertTrue(second.totalScore >= 2 && second.totalScore < 6);
        assertEquals(9.0, second.totalPossible, 0.001);

        // Both records must be in AppDB before the history screen is built, so its list starts
        // with both.
        Backend.waitFor(() -> AppDB.getInstance().getNotificationDao().getAll().size() == 2);
        ResultHistoryActivity history = Robolectric.buildActivity(ResultHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.history_list);
        // laidOut runs inside the condition, so the list is laid out again each time the condition
        // is checked.
        Backend.waitFor(() -> laidOut(rows).getAdapter().getItemCount() == 2);

        // Clicking a row's container shows its result dialog.
        rows.getChildAt(0).findViewById(R.id.item_container_id).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        rows.getChildAt(0).findViewById(R.id.delete_button).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The delete button opens a list dialog. Item 0 is the choice that removes the row,
        // leaving one.
        shadowOf(options).performItemClick(0);
        Backend.waitFor(() -> laidOut(rows).getAdapter().getItemCount() == 1);
    }

    @Test
    public void reportErrorFromTheMenuSendsTheQuestionOnScreen() throws Exception {
        // The stub server runs only for this test, and the finally block stops it even when an
        // assertion fails.
        Backend backend = Backend.start();
        try {
            ExamActivity exam = openExam(0);
            // Next moves to question 2, which the report must name.
            exam.findViewById(R.id.nextButton).performClick();
            // The options menu is built by hand on a RoboMenu so the Report error item can be
            // found by its title and passed to onOptionsItemSelected.
            RoboMenu menu = new RoboMenu(exam);
            exam.onCreateOptionsMenu(menu);
            MenuItem report = menu.findMenuItem("Report error");

            exam.onOptionsItemSelected(report);
            Backend.clickPositive();
            // Confirming with no comment must be refused with a toast, and the single record
            // checked below shows that this attempt sent nothing.
            assertEquals("You need to provide a comment", ShadowToast.getTextOfLatestToast());

            exam.onOptionsItemSelected(report);
            Backend.fill("Comment", "Option C is also right");
            Backend.clickPositive();
            // records returns what the server received for a request type. Exactly one
            // error-report must arrive.
            Backend.waitFor(() -> backend.server.records("error-report").size() == 1);
            Map record = backend.server.records("error-report").get(0);
            assertEquals("Option C is also right", record.get("message"));
            assertEquals("Objective", record.get("exam_type"));
            assertEquals("Biology", record.get("subject"));
            assertEquals("2019", record.get("season"));
            // Every field is a string taken from the screen: the exam type, subject and season,
            // and the 1-based number of the question shown.
            assertEquals("2", record.get("question"));
            // The thank-you dialog names the subject and question number that were reported.
            Backend.waitFor(() -> Backend.latestDialogMessage().equals(
                    "Thank you. Your report on Biology question 2 has been received."));
        } finally {
            backend.stop();
        }
    }
}
