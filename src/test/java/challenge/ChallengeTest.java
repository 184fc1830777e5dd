package challenge;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallatec.qualera.ChallengeActivity;
import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.gallatec.qualera.LeaderboardActivity;
import com.gallatec.qualera.R;
import com.gallatec.qualera.StartActivity;
import com.gallatec.qualera.StartFlowTest;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.helpers.AppConfig;
import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new user plays a challenge round from the home screen's challenge card, sees it on
 * the round's scoreboard ranked among two other users' posted scores, ranks by a subject group,
 * and finds the same rank on the leaderboard; with the server down the leaderboard shows its
 * error, and its Retry loads once the server is up again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        post("bola", 3, 100);
        post("chidi", 1, 60);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Another user's round 1 result (Biology alone), posted to the server as the app posts one. */
    private static void post(String username, int score, int time) throws Exception {
        String results = "{\\\"__ALL__\\\":{\\\"score\\\":" + score + ",\\\"time\\\":" + time + ",\\\"percent\\\":" + score / 5.0
                + ",\\\"aggregate\\\":" + score * 20.0 + "},\\\"Biology\\\":{\\\"score\\\":" + score + ",\\\"time\\\":" + time
                + ",\\\"percent\\\":" + score / 5.0 + ",\\\"aggregate\\\":" + score * 20.0 + "}}";
        String body = "{\"username\":\"" + username + "\",\"name\":\"" + username + "\",\"round\":1,\"platform\":\"ANDROID\","
                + "\"country\":\"Nigeria\",\"state\":\"Oyo\",\"school\":\"\",\"group\":\"Exam Practice\",\"results\":\"" + results
                + "\",\"total_score\":" + score + ",\"total_time\":" + time + "}";
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.apiBaseUrl + "scores").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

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

    /** Taps the home screen card whose title is text and returns the screen it starts. */
    static Intent openCard(StartActivity start, String title) {
        View card = findText(start.findViewById(R.id.cardListLayout), title);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        return shadowOf(start).getNextStartedActivity();
    }

    private static TextView nextButton(View root) {
        TextView next = findText(root, "Next");
        return next != null ? next : findText(root, "Finish");
    }

    @Test
    public void roundIsRankedOnScoreboardAndLeaderboard() throws Exception {
        StartActivity start = StartFlowTest.register("Ada Obi", "ada@example.com");
        Intent intent = openCard(start, AppConfig.fillPlaceholders("[ExamName] Challenge"));
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class, intent).setup().get();
        View root = challenge.findViewById(R.id.pager);
        Backend.waitFor(() -> findText(root, "Play") != null);
        findText(root, "Play").performClick();
        Backend.waitFor(() -> nextButton(root) != null);

        // the first answer is the second option, the others the first
        for (int i = 0; nextButton(root).getVisibility() == View.VISIBLE; i++) {
            RadioGroup options = (RadioGroup) ((ViewGroup) nextButton(root).getParent()).getChildAt(3);
            ((RadioButton) options.getChildAt(i == 0 ? 1 : 0)).setChecked(true);
            nextButton(root).performClick();
        }
        String summary = ((TextView) ((ViewGroup) nextButton(root).getParent()).getChildAt(2)).getText().toString();
        int mine = Integer.parseInt(summary.replaceAll("You scored (\\d+) out of.*", "$1"));
        assertTrue(summary, summary.contains(" out of 5 "));
        Backend.waitFor(() -> findText(root, "View Scoreboard") != null);
        assertEquals(3, backend.server.records("scores").size());
        // the round's groups are Biology and Chemistry: both were played and posted
        Map posted = new Gson().fromJson(backend.server.records("scores").get(2).get("results").toString(), Map.class);
        assertTrue(posted.toString(), posted.containsKey("Biology") && posted.containsKey("Chemistry"));
        findText(root, "View Scoreboard").performClick();
        Intent board = shadowOf(challenge).getNextStartedActivity();

        // bola scored 3 in 100 s, chidi 1 in 60 s; the round took a few seconds
        int expectedRank = mine >= 3 ? 1 : mine == 2 ? 2 : mine == 1 ? 2 : 3;
        ChallengeScoreboardActivity scoreboard = Robolectric.buildActivity(ChallengeScoreboardActivity.class, board).setup().get();
        RecyclerView list = scoreboard.findViewById(R.id.recycler);
        TextView rank = scoreboard.findViewById(R.id.rank_text);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Your Rank: " + expectedRank, rank.getText().toString());
        // two subjects' aggregate is out of 200; bola's Biology round out of 100
        assertEquals("Score: " + 40 * mine + "/200", ((TextView) list.getChildAt(expectedRank).findViewById(R.id.score_value)).getText().toString());
        assertTrue(findText(list, "Score: 60/100") != null);

        // ranked by the Biology group, in which all three posted scores, then by Chemistry, the user's alone
        ((Spinner) scoreboard.findViewById(R.id.student_group_spinner)).setSelection(1);
        rank.setText("");
        Backend.waitFor(() -> rank.getText().length() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        assertNotEquals("Your Rank: --", rank.getText().toString());
        ((Spinner) scoreboard.findViewById(R.id.student_group_spinner)).setSelection(2);
        rank.setText("");
        Backend.waitFor(() -> rank.getText().length() > 0);
        assertEquals("Your Rank: 1", rank.getText().toString());

        LeaderboardActivity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        RecyclerView standings = leaderboard.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> standings.getAdapter().getItemCount() == 4);
        assertEquals("Your Rank: " + expectedRank, ((TextView) leaderboard.findViewById(R.id.rankText)).getText().toString());

        // a card opens the standing, read-only
        standings.getChildAt(expectedRank).findViewById(R.id.test_card).performClick();
        androidx.appcompat.app.AlertDialog details = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        TextView username = findText(details.getWindow().getDecorView(), "ada@example.com");
        assertTrue(username != null && !username.isEnabled());
        details.dismiss();

        // server down: the reload fails with the leaderboard's error; Retry works once it is up
        int port = backend.server.getPort();
        backend.server.stop();
        leaderboard.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_reload));
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        androidx.appcompat.app.AlertDialog error = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(challenge.getString(R.string.connection_error_message),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        StubServer again = StubServer.start(port, new File("stubs/server-data"));
        try {
            error.getButton(Dialog.BUTTON_POSITIVE).performClick();
            Backend.waitFor(() -> standings.getAdapter().getItemCount() == 1);
            assertEquals("Your Rank: --", ((TextView) leaderboard.findViewById(R.id.rankText)).getText().toString());
        } finally {
            again.stop();
        }
    }
}
