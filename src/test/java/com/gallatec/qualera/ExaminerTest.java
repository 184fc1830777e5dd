/*
 * Follows the examiners' report path from the home screen's card, through the subject and year
 * choice, to the report pages of one question at a time. Each next screen is built from the intent
 * the previous one started, read from its Robolectric shadow. The position helper finds a spinner
 * entry by its text, and the page helper reads the HTML last loaded into the report's WebView.
 */
package com.gallatec.qualera;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user reads the examiners' report of a subject and year from the home screen's card.
 */
@RunWith(RobolectricTestRunner.class)
public class ExaminerTest {

    /**
     * Scans the adapter in order and returns the index of the first entry equal to the item; it
     * fails the test if there is none.
     */
    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) return i;
        }
        throw new AssertionError("no item " + item);
    }

    private static String page(ExaminerContentActivity activity) {
        WebView web = activity.findViewById(R.id.webView);
        // Throws if the WebView was never loaded with loadDataWithBaseURL.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readsTwoQuestionsReportsAndFindsTheTheoryOneLocked() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.examinerCard.performClick();
        ExaminerActivity select = Robolectric.buildActivity(ExaminerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Spinner subjects = select.findViewById(R.id.subjectSpinner);
        subjects.setSelection(position(subjects, "Biology"));
        // Selection callbacks are posted to the main looper; idling runs them, so the subject's
        // years are in place before a year is chosen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Spinner years = select.findViewById(R.id.yearSpinner);
        years.setSelection(position(years, "2020"));
        select.findViewById(R.id.okButton).performClick();

        Intent intent = shadowOf(select).getNextStartedActivity();
        // The chosen year is carried to the report screen as the "year" extra.
        assertEquals("2020", intent.getStringExtra("year"));
        ExaminerContentActivity report = Robolectric.buildActivity(ExaminerContentActivity.class, intent).setup().get();
        View progress = report.findViewById(R.id.loadingProgressBar);
        // The report loads in the background; the progress bar is hidden only once it has
        // finished.
        Backend.waitFor(() -> progress.getVisibility() == View.GONE);
        Spinner questions = report.findViewById(R.id.questionSpinner);
        assertEquals(3, questions.getAdapter().getCount());
        assertEquals("Question 1", questions.getAdapter().getItem(0));

        // The page text is the failure message, so a wrong page is shown in full.
        assertTrue(page(report), page(report).contains("all the organisms of one species"));
        questions.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(page(report), page(report).contains("found in plant cells but not in animal cells"));
        questions.setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The third question is locked for an unactivated user: the page shows the activation
        // prompt and not the question's content.
        assertTrue(page(report).contains("Please activate this app to view question"));
        assertTrue(!page(report).contains("destarched"));
    }
}
