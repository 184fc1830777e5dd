/*
 * Walks from the home screen's Games card to the map game and plays one round to its end. The
 * location spinner and the second child of the select screen's first row set the location and the
 * mode, which are checked on MapFragment's fields and in the title. option picks an answer button
 * by its text. The loop reads game.answer and game.asked so that exactly one answer is right and
 * all the others are wrong, and the round must end at 1 of 5 right.
 */
package maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallatec.qualera.GameActivity;
import com.gallatec.qualera.GameMapActivity;
import com.gallatec.qualera.GameMapSelectActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.ScreenText;
import com.gallatec.qualera.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapGameTest {

    /** The option button showing the text, or, with right false, one not showing it. */
    static Button option(ViewGroup options, String answer, boolean right) {
        // Buttons are checked in child order, and the first whose text equality matches right is
        // returned. Every child must be a Button or the cast fails, and if no child qualifies the
        // test ends with an AssertionError.
        for (int i = 0; i < options.getChildCount(); i++) {
            Button button = (Button) options.getChildAt(i);
            if (button.getText().toString().equals(answer) == right) return button;
        }
        throw new AssertionError("no such option");
    }

    @Test
    public void theChosenLocationIsPlayedToTheEndOfARound() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup cards = home.findViewById(R.id.cardListLayout);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Every card whose text contains Games is clicked, and getNextStartedActivity then
            // returns the first intent started.
            if (ScreenText.of(cards.getChildAt(i)).contains("Games")) cards.getChildAt(i).performClick();
        }
        Intent gamesIntent = shadowOf(home).getNextStartedActivity();
        GameActivity games = Robolectric.buildActivity(GameActivity.class, gamesIntent).setup().get();
        ((ViewGroup) games.findViewById(R.id.rootLayout)).getChildAt(0).performClick();
        Intent next = shadowOf(games).getNextStartedActivity();
        GameMapSelectActivity select = Robolectric.buildActivity(GameMapSelectActivity.class, next).setup().get();
        ((Spinner) select.findViewById(R.id.locationSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The first row of the select layout is taken by position. Its child 1 must start play in
        // flags mode, as the assertions after launch expect.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) select.findViewById(R.id.rootLayout)).getChildAt(0);
        firstRow.getChildAt(1).performClick();

        Intent play = shadowOf(select).getNextStartedActivity();
        GameMapActivity screen = Robolectric.buildActivity(GameMapActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by the tag mpgm so its location, mode, answer, asked and round can
        // be read.
        MapFragment game = (MapFragment) screen.getSupportFragmentManager().findFragmentByTag("mpgm");
        assertEquals("Africa", game.location.name);
        assertEquals("flags", game.mode);
        assertEquals("Africa (flags)", ((TextView) screen.findViewById(R.id.gameTitle)).getText().toString());

        ViewGroup options = screen.findViewById(R.id.gameOptions);
        Button nextButton = screen.findViewById(R.id.gameNextButton);
        option(options, game.answer, true).performClick();
        assertEquals("Right!", ((TextView) screen.findViewById(R.id.gameStatus)).getText().toString());
        // The loop ends when asked reaches the round size. Each wrong answer's status must name
        // the right answer, which is read before the click.
        while (game.asked < game.round.size()) {
            nextButton.performClick();
            String answer = game.answer;
            option(options, answer, false).performClick();
            assertTrue(((TextView) screen.findViewById(R.id.gameStatus)).getText().toString().contains(answer));
        }
        // One more Next after the last answer puts the score into the question view. With 1 right
        // answer of 5 questions it reads 1 of 5, and the Next button stays visible.
        nextButton.performClick();
        assertEquals("Round over: 1 of 5 right.", ((TextView) screen.findViewById(R.id.gameQuestion)).getText().toString());
        assertEquals(View.VISIBLE, nextButton.getVisibility());
    }
}
