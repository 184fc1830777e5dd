/*
 * Plays the Million game from the games screen's second entry through its select screen, keeping
 * the default choices. One right answer must lift MillionFragment's rung to 1 and show question 2
 * for 200. A wrong answer on the second question then ends the game with the 100 already won.
 */
package million;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallatec.qualera.GameActivity;
import com.gallatec.qualera.GameMillionActivity;
import com.gallatec.qualera.GameMillionSelectActivity;
import com.gallatec.qualera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MillionGameTest {

    @Test
    public void aRightAnswerClimbsAndAWrongOneEndsTheGame() {
        GameActivity games = Robolectric.buildActivity(GameActivity.class).setup().get();
        ((ViewGroup) games.findViewById(R.id.rootLayout)).getChildAt(1).performClick();
        Intent next = shadowOf(games).getNextStartedActivity();
        GameMillionSelectActivity select = Robolectric.buildActivity(GameMillionSelectActivity.class, next).setup().get();
        select.findViewById(R.id.nextButton).performClick();

        Intent play = shadowOf(select).getNextStartedActivity();
        GameMillionActivity screen = Robolectric.buildActivity(GameMillionActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MillionFragment game = (MillionFragment) screen.getSupportFragmentManager().findFragmentByTag(MillionFragment.TAG);
        // The right-then-wrong steps below need at least two ladder questions.
        assertTrue(game.ladder.size() >= 2);
        ViewGroup options = screen.findViewById(R.id.gameOptions);
        TextView question = screen.findViewById(R.id.gameQuestion);

        // correctIndex is 1-based, so the option to click is child correctIndex - 1.
        int right = game.ladder.get(0).correctIndex;
        options.getChildAt(right - 1).performClick();
        assertEquals(1, game.rung);
        screen.findViewById(R.id.gameNextButton).performClick();
        assertEquals("Question 2 for 200", ((TextView) screen.findViewById(R.id.gameStatus)).getText().toString());

        // Any index other than the right one is wrong: 2 if the right answer is 1, otherwise 1.
        int wrong = game.ladder.get(1).correctIndex == 1 ? 2 : 1;
        options.getChildAt(wrong - 1).performClick();
        // The game-over text replaces the question in the question view.
        assertEquals("Game over: you leave with 100.", question.getText().toString());
    }
}
