/*
 * Plays one full Fame round through Robolectric. The third child of the games screen's root layout
 * opens the subject picker, and subject 1 is chosen. On the play screen the test reads
 * FameFragment's fields asked, roundSize, questions, next and correct directly. It answers the
 * first question right and every later one wrong, then checks the end-of-round dialog.
 */
package fame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.gallatec.qualera.GameActivity;
import com.gallatec.qualera.GameFameActivity;
import com.gallatec.qualera.GameFameSelectActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FameGameTest {

    @Test
    public void aRoundOnTheChosenSubjectEndsWithItsSummary() {
        GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();
        ((ViewGroup) games.findViewById(R.id.rootLayout)).getChildAt(2).performClick();
        Intent next = shadowOf(games).getNextStartedActivity();
        GameFameSelectActivity select = Robolectric.buildActivity(GameFameSelectActivity.class, next).setup().get();
        Spinner subjects = select.findViewById(R.id.subjectListSpinner);
        subjects.setSelection(1);
        // Idling lets the spinner deliver its selection before the subject name is read for the
        // title check.
        shadowOf(Looper.getMainLooper()).idle();
        String subject = subjects.getSelectedItem().toString();
        select.findViewById(R.id.nextButton).performClick();

        Intent play = shadowOf(select).getNextStartedActivity();
        GameFameActivity screen = Robolectric.buildActivity(GameFameActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenText.of(screen).contains("Fame: " + subject));
        // The fragment is looked up by its TAG so its question state can be read without going
        // through the screen.
        FameFragment game = (FameFragment) screen.getSupportFragmentManager().findFragmentByTag(FameFragment.TAG);
        ViewGroup options = screen.findViewById(R.id.gameOptions);

        // right is true only on the first pass, so exactly one answer is right and correct must
        // end at 1.
        boolean right = true;
        while (game.asked < game.roundSize) {
            // The first question is already on screen when the loop starts, so Next is clicked
            // only before later questions.
            if (game.asked > 0) screen.findViewById(R.id.gameNextButton).performClick();
            int correct = game.questions.get(game.next).correctIndex;
            // correctIndex is 1-based, so correct - 1 is the right child and correct % count is
            // always another one. For example, with 4 options, correct 4 gives child 0 and correct
            // 2 gives child 2.
            options.getChildAt(right ? correct - 1 : correct % options.getChildCount()).performClick();
            right = false;
        }
        assertEquals(1, game.correct);
        // After the last answer, Next opens the summary dialog instead of another question.
        screen.findViewById(R.id.gameNextButton).performClick();

        Dialog summary = ShadowDialog.getLatestDialog();
        assertTrue(ScreenText.of(summary.getWindow().getDecorView()).contains("Round 1 over"));
        // GameFameActivity does not let the summary be dismissed without a choice
        assertFalse(shadowOf(summary).isCancelable());
    }
}
