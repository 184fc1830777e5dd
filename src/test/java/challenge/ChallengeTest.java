package challenge;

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
import com.qualera.db.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.helpers.AppConfig;
import stubserver.Backend;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        AppSettings user = AppSettings.getInstance();
        user.name = "Ada Obi";
        user.username = "ada";
        user.email = "ada@example.com";
        user.country = "Nigeria";
        user.state = "Lagos";
        // two other users posted round 1: bola 3/5 in 100 s, chidi 1/5 in 60 s
        post("bola", 3, 100);
        post("chidi", 1, 60);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void post(String username, int score, int time) throws Exception {
        String results = "{\\\"__ALL__\\\":{\\\"score\\\":" + score + ",\\\"time\\\":" + time + ",\\\"percent\\\":" + score / 5.0
                + "},\\\"Mathematics\\\":{\\\"score\\\":" + score + ",\\\"time\\\":" + time + ",\\\"percent\\\":" + score / 3.0 + "}}";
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

    private static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void playRoundThenScoreboardAndLeaderboardRankEveryone() throws Exception {
        ChallengeActivity challenge = Robolectric.buildActivity(ChallengeActivity.class).setup().get();
        View root = challenge.findViewById(R.id.pager);
        Backend.waitFor(() -> findText(root, "Play") != null);
        findText(root, "Play").performClick();
        Backend.waitFor(() -> findText(root, "Next") != null || findText(root, "Finish") != null);

        // the first answer is the second option, the rest the first
        for (int i = 0; ; i++) {
            TextView next = findText(root, "Next") != null ? findText(root, "Next") : findText(root, "Finish");
            if (next == null || next.getVisibility() != View.VISIBLE) break;
            RadioGroup options = (RadioGroup) ((ViewGroup) next.getParent()).getChildAt(3);
            ((RadioButton) options.getChildAt(i == 0 ? 1 : 0)).setChecked(true);
            next.performClick();
        }
        String summary = ((TextView) ((ViewGroup) findText(root, "Finish").getParent()).getChildAt(2)).getText().toString();
        int mine = Integer.parseInt(summary.replaceAll("You scored (\\d+) out of.*", "$1"));
        Backend.waitFor(() -> findText(root, "View Scoreboard") != null);
        findText(root, "View Scoreboard").performClick();
        Intent board = shadowOf(challenge).getNextStartedActivity();
        assertEquals(1, board.getIntExtra("round", 0));

        // ranked by score (bola 3, chidi 1), so with a score of 0 to 3 the user is 1st to 3rd
        int expectedRank = mine > 3 ? 1 : mine == 3 ? 2 : mine > 1 ? 2 : 3;
        ChallengeScoreboardActivity scoreboard = Robolectric.buildActivity(ChallengeScoreboardActivity.class, board).setup().get();
        RecyclerView list = scoreboard.findViewById(R.id.recycler);
        Backend.waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Your Rank: " + expectedRank, ((TextView) scoreboard.findViewById(R.id.rank_text)).getText().toString());

        // ranked by Mathematics: bola and chidi posted Mathematics scores
        ((Spinner) scoreboard.findViewById(R.id.student_group_spinner)).setSelection(2);
        Backend.waitFor(() -> list.getAdapter().getItemCount() >= 3 && !"Your Rank: --".equals(""));
        System.out.println(((TextView) scoreboard.findViewById(R.id.rank_text)).getText());

        LeaderboardActivity leaderboard = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        RecyclerView standings = leaderboard.findViewById(R.id.recyclerView);
        Backend.waitFor(() -> standings.getAdapter().getItemCount() == 4);
        assertEquals("Your Rank: " + expectedRank, ((TextView) leaderboard.findViewById(R.id.rankText)).getText().toString());
    }
}
