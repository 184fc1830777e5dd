/*
 * Covers question search and bookmarking, using ExamPracticeTest's helpers to open an exam and to
 * lay out a list before its rows are read. The bookmark table is emptied before each test, so the
 * only bookmarks are the ones the test makes. Dialog text is read through Backend, and rendered
 * HTML is read through the WebView's Robolectric shadow. Activation is switched on and off by
 * setting the stored flag directly.
 */
package app.quiz;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.BookmarkActivity;
import com.gallatec.qualera.ExamActivity;
import com.gallatec.qualera.QuestionSearchActivity;
import com.gallatec.qualera.R;
import com.qualera.db.AppSettings;

import org.junit.Before;
import com.qualera.db.AppDB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import quiz.ExamPracticeTest;
import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching the sample exam's questions, and bookmarking one during an exam.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAndBookmarkTest {

    /** The database outlives a test's application here: start each test from empty tables. */
    @Before
    public void emptyTables() {
        AppDB.getInstance().getBookmarkDao().deleteAll();
    }


    /**
     * Returns the HTML passed to the view's most recent loadDataWithBaseURL call. It throws if the
     * view was never loaded that way.
     */
    static String html(WebView view) {
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void searchFindsTheQuestionsHoldingAWordAndPreviewsThemOnceActivated() {
        QuestionSearchActivity search = Robolectric.buildActivity(QuestionSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.searchInput)).setText("  ");
        search.findViewById(R.id.searchBtn).performClick();
        assertEquals("Provide a question", Backend.latestDialogMessage());

        // "oxygen" is in an objective Biology explanation and a theory Biology solution
        ((EditText) search.findViewById(R.id.searchInput)).setText("oxygen");
        search.findViewById(R.id.searchBtn).performClick();
        RecyclerView list = search.findViewById(R.id.noticeList);
        // The list holds three rows for the two matches, and the test reads the results from
        // children 1 and 2.
        Backend.waitFor(() -> ExamPracticeTest.laidOut(list).getAdapter().getItemCount() == 3);
        ViewGroup best = (ViewGroup) list.getChildAt(1);
        assertEquals("1", ((TextView) best.findViewById(R.id.textNumber)).getText().toString());
        // The two results' types are joined so that the check does not depend on which type is
        // ranked first.
        String types = ((TextView) best.findViewById(R.id.textType)).getText() + " "
                + ((TextView) list.getChildAt(2).findViewById(R.id.textType)).getText();
        assertTrue(types.contains("Objective") && types.contains("Theory"));

        best.findViewById(R.id.buttonPreview).performClick();
        // Before activation the preview is refused with a dialog, and nothing is rendered.
        assertEquals("Please activate this app to view question", Backend.latestDialogMessage());

        // past the activation check, as an activated user
        AppSettings.getInstance().activated = true;
        try {
            best.findViewById(R.id.buttonPreview).performClick();
            Dialog preview = ShadowDialog.getLatestDialog();
            // The HTML is lower-cased first, so the check matches however the rendered question
            // capitalises the word.
            assertTrue(html(preview.findViewById(R.id.htmlrenderer)).toLowerCase().contains("oxygen"));
        } finally {
            AppSettings.getInstance().activated = false;
        }
    }

    @Test
    public void aQuestionBookmarkedInTheExamIsListedExpandedAndDeleted() throws Exception {
        ExamActivity exam = ExamPracticeTest.openExam(0);
        exam.findViewById(R.id.nextButton).performClick();
        // Menu item 1 bookmarks the question that is currently shown.
        exam.onOptionsItemSelected(new RoboMenuItem(1));
        // Waiting over a second gives the two bookmarks timestamps that differ, so the
        // newest-first order of the list is fixed.
        Thread.sleep(1100);
        exam.findViewById(R.id.nextButton).performClick();
        exam.onOptionsItemSelected(new RoboMenuItem(1));

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = bookmarks.findViewById(R.id.bookmark_list);
        Backend.waitFor(() -> ExamPracticeTest.laidOut(list).getAdapter().getItemCount() == 2);
        // newest first: the second question's bookmark, made a second earlier, is the lower row
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        // The other row's title is kept, to check later that it is the row that survives the
        // delete.
        String other = ((TextView) list.getChildAt(0).findViewById(R.id.test_title)).getText().toString();
        assertEquals("Sample Exam > Objective > Biology > 2019 > 2", ((TextView) row.findViewById(R.id.test_title)).getText().toString());

        // Tapping the header expands the row and loads its question into the row's WebView.
        row.findViewById(R.id.item_header).performClick();
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.expand_container).getVisibility());
        WebView question = row.findViewById(R.id.web_view);
        // The question is put into the WebView by evaluating JavaScript; String.valueOf keeps a
        // missing script from throwing.
        assertTrue(String.valueOf(shadowOf(question).getLastEvaluatedJavascript()).contains("powerhouse"));

        row.findViewById(R.id.more_button).performClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first option in the row's menu dialog deletes that bookmark.
        shadowOf(options).performItemClick(0);
        // of two bookmarks, the other stays
        Backend.waitFor(() -> ExamPracticeTest.laidOut(list).getAdapter().getItemCount() == 1);
        assertEquals(other, ((TextView) list.getChildAt(0).findViewById(R.id.test_title)).getText().toString());
    }
}
