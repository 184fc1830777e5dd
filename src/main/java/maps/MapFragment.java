/*
 * Sets itself up from its arguments, then cycles through startRound, nextQuestion and choose.
 * startRound picks a shuffled round of places, and nextQuestion draws the map and the option
 * buttons for the place at index asked. choose scores a tap and points the single next button at
 * either the next question or endRound. The counters and the current answer are fields shared by
 * these steps, and endRound reports the totals to the hosting activity when it implements
 * GameCallbacks.
 */
package maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.helpers.AppConfig;
import com.gallatec.qualera.R;
import game.GameCallbacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The map game on the location at "location_index", in the mode "Mode". A round asks about up
 * to ROUND_SIZE of the location's places: in the map mode one place is marked and the player
 * names it; in the flags mode several places carry coloured flags and the player picks the
 * colour of the named place.
 */
public class MapFragment extends Fragment {

    static final int ROUND_SIZE = 5;

    static final String FLAGS_MODE = "flags";

    /**
     * Also caps how many places a question shows: up to three other places plus the asked one,
     * each tied to the colour at its position.
     */
    static final String[] COLORS = {"Red", "Blue", "Green", "Yellow"};

    MapLocation location;

    String mode;

    List<String> round;

    /**
     * asked counts answered questions and so also indexes the next place in round; correct plus
     * wrong always equals asked.
     */
    int asked, correct, wrong;

    /**
     * The option that answers the current question.
     */
    String answer;

    private ImageView imageView;
    private TextView questionView, statusView;
    private LinearLayout optionsView;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_round, container, false);
        imageView = view.findViewById(R.id.gameImage);
        questionView = view.findViewById(R.id.gameQuestion);
        statusView = view.findViewById(R.id.gameStatus);
        optionsView = view.findViewById(R.id.gameOptions);
        nextButton = view.findViewById(R.id.gameNextButton);

        int index = getArguments().getInt("location_index");
        mode = getArguments().getString("Mode");
        location = new MapModel(AppConfig.mapAssets, FLAGS_MODE, "map").getLocation(index);
        TextView titleView = view.findViewById(R.id.gameTitle);
        titleView.setText(getString(R.string.map_game_title, location.name, mode));
        startRound();
        return view;
    }

    void startRound() {
        // getPlaceNames returns a fresh list, so shuffling and trimming it leaves the location
        // untouched.
        round = location.getPlaceNames();
        Collections.shuffle(round);
        // The copy detaches the round from the shuffled list; with 7 places the round has 5, and
        // with 3 places it has all 3.
        round = new ArrayList<>(round.subList(0, Math.min(ROUND_SIZE, round.size())));
        asked = correct = wrong = 0;
        nextQuestion();
    }

    private void nextQuestion() {
        nextButton.setVisibility(View.GONE);
        // asked is the number already answered, so the first question shows as 1 of the round's
        // size.
        statusView.setText(getString(R.string.game_progress, asked + 1, round.size()));
        String place = round.get(asked);
        List<String> others = location.getPlaceNames();
        others.remove(place);
        Collections.shuffle(others);
        // With 7 places this takes 3 others, giving 4 shown; with 2 places only 1 other exists, so
        // 2 are shown and only the first two colours are used.
        List<String> shown = new ArrayList<>(others.subList(0, Math.min(COLORS.length - 1, others.size())));
        shown.add(place);
        Collections.shuffle(shown);

        Map<String, String> colors = new LinkedHashMap<>();
        List<String> options = new ArrayList<>();
        if (FLAGS_MODE.equals(mode)) {
            for (int i = 0; i < shown.size(); i++) {
                // The renderer parses the lower-case colour names, while the buttons show the
                // capitalised names that the answer is compared with.
                colors.put(shown.get(i), COLORS[i].toLowerCase());
                options.add(COLORS[i]);
            }
            // The answer is the colour at the named place's shuffled position.
            answer = COLORS[shown.indexOf(place)];
            questionView.setText(getString(R.string.map_question_flags, place));
        } else {
            // Only the asked place gets a dot, and the shown names become the options, so the
            // player picks among at most four names.
            colors.put(place, "red");
            options.addAll(shown);
            answer = place;
            questionView.setText(R.string.map_question_marked);
        }
        imageView.setImageBitmap(new MapRenderer(location.name, requireContext()).render(colors));
        showOptions(options);
    }

    private void showOptions(List<String> options) {
        optionsView.removeAllViews();
        for (final String option : options) {
            Button button = new Button(requireContext());
            button.setText(option);
            button.setAllCaps(false);
            button.setOnClickListener(v -> choose(option));
            optionsView.addView(button);
        }
    }

    /**
     * Scores the chosen option, then offers the next question or, after the last, the result.
     */
    void choose(String option) {
        // Disabling every option stops a second tap from being scored for the same question.
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            optionsView.getChildAt(i).setEnabled(false);
        }
        asked++;
        if (option.equals(answer)) {
            correct++;
            statusView.setText(R.string.game_right);
        } else {
            wrong++;
            statusView.setText(getString(R.string.game_wrong, answer));
        }
        nextButton.setVisibility(View.VISIBLE);
        // asked was just incremented, so it reaches round.size() only after the last answer.
        if (asked < round.size()) {
            nextButton.setText(R.string.game_next);
            nextButton.setOnClickListener(v -> nextQuestion());
        } else {
            nextButton.setText(R.string.game_see_result);
            nextButton.setOnClickListener(v -> endRound());
        }
    }

    private void endRound() {
        optionsView.removeAllViews();
        questionView.setText(getString(R.string.game_round_over, correct, asked));
        statusView.setText(getString(R.string.game_right_wrong, correct, wrong));
        nextButton.setText(R.string.game_play_again);
        nextButton.setOnClickListener(v -> startRound());
        // A host that does not implement GameCallbacks gets no result.
        if (getActivity() instanceof GameCallbacks) {
            ((GameCallbacks) getActivity()).onResultRecorded("map", asked, correct, wrong);
        }
    }
}
