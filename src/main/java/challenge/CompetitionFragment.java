/*
 * Builds the challenge overview page in code each time the view is created, reading the challenge
 * data from the hosting activity. When there is no data, or the challenge is closed or has no
 * rounds, it shows a single message. Otherwise each round gets a bold title, a line giving its
 * question count and time, and a row of two buttons. Play passes the round number back to the
 * host. Scoreboard opens ChallengeScoreboardActivity with that number as the "round" extra.
 */
package challenge;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.zenvotro.nicev.RoundButton;

import helpers.Brackets;

/**
 * The first challenge page: the rounds, each with a button to play it and one to see its
 * scoreboard.
 */
public class CompetitionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Converts 16dp to pixels, rounded. For example, density 1.5 gives 24px padding, pad / 2 =
        // 12px and pad / 4 = 6px.
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);

        // The hosting activity must implement Brackets. Any other host makes this cast throw a
        // ClassCastException as soon as the view is built.
        Brackets host = (Brackets) requireActivity();
        ExamData data = host.getData();
        // isAvailable needs both the open flag and at least one round, so an open challenge with
        // an empty round list also shows the closed message.
        if (data == null || !data.isAvailable()) {
            TextView closed = new TextView(requireContext());
            closed.setText("The challenge is not open at the moment. Please check back later.");
            layout.addView(closed);
        } else {
            for (final ExamData.Round round : data.rounds) {
                TextView title = new TextView(requireContext());
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setTextSize(18);
                title.setPadding(0, pad, 0, 0);
                title.setText(round.title);
                layout.addView(title);

                TextView details = new TextView(requireContext());
                details.setText(round.questions + " questions in " + round.minutes + " minutes");
                layout.addView(details);

                LinearLayout buttons = new LinearLayout(requireContext());
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                RoundButton play = new RoundButton(requireContext());
                play.setText("Play");
                // Each lambda captures its own loop variable, so every button refers to its own
                // round. It passes the round's number, not its position in the list.
                play.setOnClickListener(v -> host.onRoundSelected(round.round));
                RoundButton scores = new RoundButton(requireContext());
                scores.setText("Scoreboard");
                scores.setOnClickListener(v -> {
                    Intent intent = new Intent(requireContext(), ChallengeScoreboardActivity.class);
                    intent.putExtra("round", round.round);
                    startActivity(intent);
                });
                // A width of 0 with weight 1 splits the row evenly between the two buttons. The
                // second button gets its own copy of these params, with the same width, weight and
                // margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                lp.setMargins(pad / 4, pad / 2, pad / 4, 0);
                buttons.addView(play, lp);
                buttons.addView(scores, new LinearLayout.LayoutParams(lp));
                layout.addView(buttons);
            }
        }
        // Wraps the column in a ScrollView, which holds a single child, so a long list of rounds
        // can scroll.
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return scroll;
    }
}
