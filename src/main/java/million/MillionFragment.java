package million;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.R;
import fame.FameModel;
import game.GameCallbacks;
import quiz.ExpressionUtil;

import java.util.Collections;
import java.util.List;

/**
 * The million game on the subject at "subject": a ladder of the subject's questions, each worth
 * the next prize in PRIZES. A right answer climbs one rung; a wrong one ends the game with the
 * prize of the last rung reached. Answering every rung wins the top prize of the ladder.
 */
public class MillionFragment extends Fragment {

    public static final String TAG = "million";

    static final int[] PRIZES = {100, 200, 300, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000,
            125000, 250000, 500000, 1000000};

    List<ExpressionUtil> ladder;

    /**
     * Rungs climbed so far: the number of right answers in this game.
     */
    int rung;

    private TextView questionView, statusView;
    private LinearLayout optionsView;
    private Button nextButton;
    private List<ExpressionUtil> questions;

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
        titleView.setText(getString(R.string.million_title, model.getSubject()));
        questions = model.getQuestions();
        if (questions.isEmpty()) {
            questionView.setText(R.string.game_no_questions);
        } else {
            startGame();
        }
        return view;
    }

    void startGame() {
        Collections.shuffle(questions);
        ladder = questions.subList(0, Math.min(PRIZES.length, questions.size()));
        rung = 0;
        showQuestion();
    }

    static String prize(int rungs) {
        return rungs == 0 ? "0" : String.format("%,d", PRIZES[rungs - 1]);
    }

    private void showQuestion() {
        nextButton.setVisibility(View.GONE);
        statusView.setText(getString(R.string.million_progress, rung + 1, prize(rung + 1)));
        final ExpressionUtil question = ladder.get(rung);
        questionView.setText(Html.fromHtml(question.questionText));
        optionsView.removeAllViews();
        for (int i = 0; i < question.options.length; i++) {
            final int choice = i + 1;
            Button button = new Button(requireContext());
            button.setText(Html.fromHtml(question.options[i]));
            button.setAllCaps(false);
            button.setOnClickListener(v -> choose(question, choice));
            optionsView.addView(button);
        }
    }

    /**
     * Scores the chosen option (counted from 1): a right answer offers the next rung or, on the
     * last, the win; a wrong one ends the game.
     */
    void choose(ExpressionUtil question, int choice) {
        for (int i = 0; i < optionsView.getChildCount(); i++) {
            optionsView.getChildAt(i).setEnabled(false);
        }
        nextButton.setVisibility(View.VISIBLE);
        if (choice == question.correctIndex) {
            rung++;
            if (rung < ladder.size()) {
                statusView.setText(R.string.game_right);
                nextButton.setText(R.string.game_next);
                nextButton.setOnClickListener(v -> showQuestion());
                return;
            }
            questionView.setText(getString(R.string.million_won, prize(rung)));
            endGame(0);
        } else {
            statusView.setText(getString(R.string.game_wrong,
                    Html.fromHtml(question.options[question.correctIndex - 1]).toString()));
            questionView.setText(getString(R.string.million_over, prize(rung)));
            endGame(1);
        }
    }

    private void endGame(int wrong) {
        nextButton.setText(R.string.game_play_again);
        nextButton.setOnClickListener(v -> startGame());
        if (getActivity() instanceof GameCallbacks) {
            ((GameCallbacks) getActivity()).onResultRecorded(TAG, rung + wrong, rung, wrong);
        }
    }
}
