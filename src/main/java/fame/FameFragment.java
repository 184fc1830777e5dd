/*
 * Plays a quiz on one subject in rounds of at most five questions, taken in order from a shuffled
 * list. onCreateView loads the questions through FameModel and starts the first round.
 * showQuestion builds one button per option, and choose scores the tap and points the next button
 * at either showQuestion or endRound. endRound's dialog either calls startRound again or finishes
 * the activity. The index next carries across rounds, so each round continues where the last
 * stopped, and the list is reshuffled only once it is used up. A GameCallbacks host receives each
 * round's counts and decides whether the summary can be cancelled.
 */
package fame;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;
import game.GameCallbacks;
import quiz.ExpressionUtil;

import java.util.Collections;
import java.util.List;

/**
 * The fame game on the subject at "subject": rounds of up to ROUND_SIZE of the subject's
 * questions. Each round ends with a summary that goes on to the next round (or starts again when
 * the questions are used up) and is reported to the host.
 */
public class FameFragment extends Fragment {

    public static final String TAG = "fame";

    static final int ROUND_SIZE = 5;

    List<ExpressionUtil> questions;

    /**
     * next indexes the shuffled list across all rounds, while asked, correct and wrong count only
     * the current round and are reset by startRound.
     */
    int roundNumber, roundSize, next, asked, correct, wrong;

    private TextView questionView, statusView;
    private LinearLayout optionsView;
    private Button nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_round, container, false);
        questionView = view.findViewById(R.id.gameQuestion);
        statusView = view.findViewById(R.id.gameStatus);
        optionsView = view.findViewById(R.id.gameOptions);
        nextButton = view.findViewById(R.id.gameNextButton);
        view.findViewById(R.id.gameImage).setVisibility(View.GONE);

        FameModel model = new FameModel();
        model.select(getArguments().getInt("subject"));
        TextView titleView = view.findViewById(R.id.gameTitle);
        titleView.setText(getString(R.string.fame_title, model.getSubject()));
        questions = model.getQuestions();
        // Shuffled once here; startRound reshuffles only after every question has been asked.
        Collections.shuffle(questions);
        next = 0;
        roundNumber = 0;
        if (questions.isEmpty()) {
            questionView.setText(R.string.game_no_questions);
        } else {
            startRound();
        }
        return view;
    }

    void startRound() {
        // At the list's end, reshuffle and restart from index 0 so the new round has questions to
        // draw.
        if (next >= questions.size()) {
            Collections.shuffle(questions);
            next = 0;
        }
        roundNumber++;
        // The round before the end may be short: with 12 questions the rounds hold 5, 5 and 2, and
        // the fourth round starts on a reshuffled list.
        roundSize = Math.min(ROUND_SIZE, questions.size() - next);
        asked = correct = wrong = 0;
        showQuestion();
    }

    private void showQuestion() {
        nextButton.setVisibility(View.GONE);
        // asked + 1 is the one-based number of the question on screen.
        statusView.setText(getString(R.string.fame_progress, roundNumber, asked + 1, roundSize));
        final ExpressionUtil question = questions.get(next);
        questionView.setText(Html.fromHtml(question.questionText));
        optionsView.removeAllViews();
        for (int i = 0; i < question.options.length; i++) {
            // Options are numbered from 1 so that they compare directly with correctIndex.
            final int choice = i + 1;
            Button button = new Button(requireContext());
            button.setText(Html.fromHtml(question.options[i]));
            button.setAllCaps(false);
            button.setOnClickListener(v -> choose(question, choice));
            optionsView.addView(button);
        }
    }

    /**
     * Scores the chosen option (counted from 1), then offers the next question or the summary.
     */
    void choose(ExpressionUtil question, int choice) {
        // Disabling every option stops a second tap from scoring the same question again.
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            optionsView.getChildAt(i).setEnabled(false);
        }
        // next advances here, so the following showQuestion, or a new round, draws the next
        // question.
        next++;
        asked++;
        if (choice == question.correctIndex) {
            correct++;
            statusView.setText(R.string.game_right);
        } else {
            wrong++;
            // correctIndex is one-based, hence the minus one when reading the right option's text.
            statusView.setText(getString(R.string.game_wrong,
                    Html.fromHtml(question.options[question.correctIndex - 1]).toString()));
        }
        nextButton.setVisibility(View.VISIBLE);
        if (asked < roundSize) {
            nextButton.setText(R.string.game_next);
            nextButton.setOnClickListener(v -> showQuestion());
        } else {
            nextButton.setText(R.string.game_see_result);
            nextButton.setOnClickListener(v -> endRound());
        }
    }

    private void endRound() {
        // Without a GameCallbacks host, nothing is reported and the summary stays cancellable.
        boolean dismissible = true;
        if (getActivity() instanceof GameCallbacks) {
            GameCallbacks host = (GameCallbacks) getActivity();
            host.onResultRecorded(TAG, asked, correct, wrong);
            dismissible = host.isDismissible();
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.fame_round_over, roundNumber))
                .setMessage(getString(R.string.game_right_wrong, correct, wrong))
                .setCancelable(dismissible)
                .setPositiveButton(R.string.fame_next_round, (dialog, which) -> startRound())
                .setNegativeButton(R.string.game_close, (dialog, which) -> requireActivity().finish())
                .show();
    }
}
