/*
 * Drives the app's screens through Robolectric in one long test. A click on the home screen card
 * must start SchoolAdviserActivity. Its spinners and search button then fill a RecyclerView of
 * schools, and the first school's action dialog leads to a requirement dialog. The options menu
 * then starts RecommendCoursesActivity, whose form is reached by child position inside the
 * fragment container and submitted three times: with an out-of-range score, with valid subjects,
 * and with a repeated subject. findText and allText walk the view tree so views can be found and
 * read by their text rather than by id.
 */
package courses;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.R;
import com.gallatec.qualera.RecommendCoursesActivity;
import com.gallatec.qualera.SchoolAdviserActivity;
import com.gallatec.qualera.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The career card opens the school adviser; a category, letter and course give the
 * schools that offer the course with their requirements; the menu leads to the course
 * recommendation, which lists the courses a set of results qualifies for.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolAdviserTest {

    /**
     * Depth-first search that returns the first TextView, in child order, whose whole text equals
     * the given string; the root is tested before its children. It returns null when nothing
     * matches, and callers below dereference the result directly, so a missing text ends the test
     * with an exception.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Joins the text of every TextView under root in depth-first order, each followed by a
     * newline; views that are neither text nor groups add nothing. Assertions call contains on
     * this string, and the newline keeps the text of neighbouring views from running together into
     * a false match.
     */
    private static String allText(View root) {
        if (root instanceof TextView) return ((TextView) root).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(allText(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void careerCardFindsSchoolsAndRecommendsCourses() {
        // setup() takes the activity through create, start and resume, so the card list is filled
        // before it is searched.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View card = findText(start.findViewById(R.id.cardListLayout), start.getString(R.string.career_card_title));
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow and the next activity is built from it by hand.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(SchoolAdviserActivity.class.getName(), intent.getComponent().getClassName());

        SchoolAdviserActivity adviser = Robolectric.buildActivity(SchoolAdviserActivity.class, intent).setup().get();
        Spinner courses = adviser.findViewById(R.id.course_name_spinner);
        // The course spinner must have an adapter before the other spinners are changed;
        // Backend.waitFor is given that condition.
        Backend.waitFor(() -> courses.getAdapter() != null);
        ((Spinner) adviser.findViewById(R.id.course_category_spinner)).setSelection(0);
        ((Spinner) adviser.findViewById(R.id.letter_spinner)).setSelection(13); // "M"
        // After category 0 and the letter are chosen, the course list is expected to narrow to
        // exactly one entry.
        Backend.waitFor(() -> courses.getAdapter().getCount() == 1);
        assertEquals("Medicine and Surgery", courses.getSelectedItem().toString());

        adviser.findViewById(R.id.searchCourseButton).performClick();
        RecyclerView schools = adviser.findViewById(R.id.my_recycler_view);
        // Rows are read by position, so the wait needs both an adapter and three attached
        // children.
        Backend.waitFor(() -> schools.getAdapter() != null && schools.getChildCount() == 3);
        assertEquals("University of Lagos", ((TextView) schools.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        // Row 0 shows the applicant count with a thousands separator next to the number of places.
        assertEquals("5,210 applicants for 180 places", ((TextView) schools.getChildAt(0).findViewById(R.id.item_status)).getText().toString());
        // The total is not in any row, so the whole decor view's text is searched.
        assertTrue(allText(adviser.getWindow().getDecorView()).contains("Total number of applicants: 13580"));

        schools.getChildAt(0).performClick();
        // Clicking a school opens a list dialog of actions. Item 0 opens the requirement dialog,
        // which then becomes the latest dialog.
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(actions.getListView()).performItemClick(0);
        AlertDialog requirement = (AlertDialog) ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> requirement.isShowing());
        assertTrue(allText(requirement.getWindow().getDecorView()).contains("English, Biology, Chemistry, Physics"));
        assertEquals("Share", requirement.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        requirement.dismiss();

        // RoboMenuItem takes the string resource id as its item id, so onOptionsItemSelected must
        // match on R.string.recommend_courses.
        adviser.onOptionsItemSelected(new RoboMenuItem(R.string.recommend_courses));
        Intent next = shadowOf(adviser).getNextStartedActivity();
        RecommendCoursesActivity recommend = Robolectric.buildActivity(RecommendCoursesActivity.class, next).setup().get();
        View page = recommend.findViewById(R.id.fragment_container);
        // English, Mathematics, Physics, Chemistry are the preset subjects; Biology replaces Chemistry
        ViewGroup form = (ViewGroup) ((ViewGroup) page).getChildAt(0);
        // The form is reached by position. The container's first child holds the fields, where
        // children 2 to 4 take subjects, 5 takes the score and 6 shows the message, as the indexes
        // below assume.
        ViewGroup fields = (ViewGroup) ((ViewGroup) form).getChildAt(0);
        ((Spinner) fields.getChildAt(4)).setSelection(4);
        EditText score = (EditText) fields.getChildAt(5);
        // 450 is above the 0 to 400 range named in the message, so the click must be refused and
        // the message shown in child 6.
        score.setText("450");
        findText(page, "Recommend Courses").performClick();
        assertEquals("Enter your UTME score (0 to 400).", ((TextView) fields.getChildAt(6)).getText().toString());

        score.setText("210");
        findText(page, "Recommend Courses").performClick();
        // 210 is in range, so this click moves to the results. Idling the main looper runs the
        // posted page change before the container is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = allText(recommend.findViewById(R.id.fragment_container));
        assertTrue(shown.contains("Computer Science (Degree)"));
        assertTrue(shown.contains("Offered by: University of Lagos, Ahmadu Bello University"));
        // Medicine and Surgery, the course found in the adviser above, must not be recommended for
        // this score and these subjects.
        assertFalse(shown.contains("Medicine and Surgery"));

        // back to the form: four other subjects give their own courses; a subject twice is refused
        recommend.onBackPressed();
        // After going back, the looper is idled so the form is shown again, and the fields are
        // looked up afresh instead of reusing the earlier references.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewGroup again = (ViewGroup) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
        ((Spinner) again.getChildAt(2)).setSelection(7); // Literature in English
        ((Spinner) again.getChildAt(3)).setSelection(6); // Government
        ((Spinner) again.getChildAt(4)).setSelection(12); // Christian Religious Studies
        ((EditText) again.getChildAt(5)).setText("250");
        findText(page, "Recommend Courses").performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shown = allText(recommend.findViewById(R.id.fragment_container));
        // The page text is passed as the failure message, so a failure shows what was listed.
        assertTrue(shown, shown.contains("Law (Degree)") && shown.contains("English Education (NCE)"));
        assertFalse(shown.contains("Computer Science"));

        recommend.onBackPressed();
        // Child 3 already holds index 6. Giving child 4 the same index makes two subjects equal,
        // and the form must refuse before any result page, so the message is read from the same
        // fields view.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        again = (ViewGroup) ((ViewGroup) ((ViewGroup) page).getChildAt(0)).getChildAt(0);
        ((Spinner) again.getChildAt(4)).setSelection(6); // Government twice
        findText(page, "Recommend Courses").performClick();
        assertEquals("Choose four different UTME subjects.", ((TextView) again.getChildAt(6)).getText().toString());
    }
}
