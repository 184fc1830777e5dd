/*
 * Displays and edits the current question of one subject from the shared exam in
 * ButtonStateHolder.currentSession, using choice rows for objective exams and a typed answer box
 * for theory exams. onCreateView reads the index and name arguments, then bindViews wires the
 * views, builds the TileGrid navigator and ends with refreshQuestion, which hands theory exams to
 * refreshAnswer. Tapping a tile, picking a choice or typing writes straight into the session and
 * updates the navigator's attempted marks. Choice rows are reused across questions and cached in
 * ButtonStateHolder under the fragment's index. Once the exam is finished, or the explanation is
 * toggled on, answers are locked and the correct choice is marked.
 */
package app.quiz2;

import com.gallatec.qualera.R;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.helpers.ArrayUtil;
import app.helpers.ButtonStateHolder;
import app.helpers.SelectionGroup;
import app.helpers.MathUtil;
import quiz.ContentInfo;
import quiz.ExamSession;
import quiz.Question;
import quiz.QuestionSet;
import quiz.Quiz;
import quiz.QuizSession;
import quiz.ExpressionUtil;
import quiz.Subject;

/**
 * Shows the current question of one subject in the exam held by ButtonStateHolder.currentSession.
 * Objective exams show choice rows and theory exams show a text box; index and name come from the
 * arguments bundle.
 */
public class QuestionFragment extends Fragment
{
    /**
     * Position of this fragment's subject; refreshQuestion and refreshAnswer use it to pick the
     * subject key from the session, and it keys the cached answer rows.
     */
    public int index;
    /**
     * Subject name used to look up the set or subject for the navigator, the tile selection and
     * the explanation.
     */
    private String name;
    private ImageButton speakQuestionButton;
    private ImageButton speakAnswerButton;
    private TextView promptText;
    private TextView progressText;
    private TextView headerText;
    private WebView questionWeb;
    private LinearLayout navLayout;
    private LinearLayout typingLayout;
    private WebView answerWeb;
    private WebView explanationWeb;
    private LinearLayout explanationLayout;
    private SelectionGroup choiceListener;
    private EditText answerEdit;
    private TileGrid navigator;
    private LinearLayout choicesLayout;
    private TextView titleText;
    /**
     * AnswerRow objects in choice order, so the row at position n-1 shows choice n; saveAnswers
     * hands this list to the ButtonStateHolder cache.
     */
    private List answerItems = new ArrayList();
    /**
     * Read back from the arguments, where newInstance always stores false.
     */
    public boolean ended = false;
    /**
     * Number of choices in the question last bound by bindChoices.
     */
    private int choiceCount = 0;

    /**
     * Opens the tapped tile's question in the session, then redraws so the views show it.
     */
    private class AnswerListener implements TileGrid.OnAttemptListener
    {
        @Override
        public void onAttempt(String tileText, int attempt) {
            ExamSession exam = ButtonStateHolder.currentSession;
            exam.openQuestion(tileText, attempt);
            refreshQuestion();
        }
    };

    /**
     * Needs name, headerText and navLayout set first; it passes the objective set or the theory
     * subject depending on the exam type, plus the finished flag and this subject's stored
     * answers.
     */
    private void initNavigator()
    {
        ExamSession exam = ButtonStateHolder.currentSession;

        navigator = new TileGrid(name, new AnswerListener(), headerText, navLayout,
                exam.isObjective()
                        ? exam.objectiveSession.getSet(name)
                        : exam.theorySession.getSubject(name),
                exam.finished,
                exam.getAnswers(name));
    }

    /**
     * Takes back the cached row list for this index, recycles each row and empties it, so
     * answerItems starts empty and bindChoices builds fresh rows; with no cache the current list
     * is kept unchanged.
     */
    private void clearChoices()
    {
        if(ButtonStateHolder.hasCached(index)) {
            answerItems = ButtonStateHolder.getCached(index);
            for (Object o : answerItems) {
                AnswerRow row = (AnswerRow) o;
                row.recycle();
            }
            answerItems.clear();
        }
    }

    /**
     * Only theory exams store typed text: each edit saves it as the current answer and updates the
     * navigator's attempted mark, which is on while the text is non-empty and off once it is
     * cleared.
     */
    private void onAnswerTyped(String answerText)
    {
        if(ButtonStateHolder.currentSession.isObjective()){
            return;
        }

        ExamSession exam = ButtonStateHolder.currentSession;
        exam.theorySession.setAnswer(answerText);
        navigator.setAttempted(-1, answerText.length() > 0);
    }

    private void saveAnswers(){ButtonStateHolder.putCached(index, answerItems);}

    /**
     * Reuses existing rows and adds only missing ones; rows are numbered from 1, matching the
     * 1-based getSelectedIndex and correctIndex. With 3 rows and 5 choices, rows 1 to 3 get new
     * text and rows 4 and 5 are created; with 4 rows and 2 choices, rows 1 and 2 are updated and
     * rows 3 and 4 are hidden but stay in the list.
     */
    private void bindChoices(ExpressionUtil sortItem)
    {
        String[] choices = sortItem.choices;
        int currentCount = answerItems.size();
        choiceCount = choices.length;

        ChoiceListener listener = new ChoiceListener();
        int n = 0;
        for(String choice : choices) {
            if(++n > currentCount) {
                AnswerRow row = new AnswerRow(choicesLayout, n, choice, listener, choiceListener);
                choicesLayout.addView(row.rootView);
                answerItems.add(row);
                continue;
            }
            AnswerRow row = (AnswerRow) answerItems.get(n-1);
            row.showText(choice);
        }
        for(n = choices.length; n < currentCount; n++) {
            AnswerRow row = (AnswerRow) answerItems.get(n);
            row.hide();
        }
        // A selected index of 0 means no choice yet. After the exam ends the picked row shows
        // right or wrong, and a wrong answer also marks the row at correctIndex as correct.
        if(sortItem.getSelectedIndex() > 0) {
            AnswerRow row = (AnswerRow) answerItems.get(sortItem.getSelectedIndex()-1);
            row.select();
            if(ButtonStateHolder.currentSession.finished) {
                row.setCorrect(sortItem.correct);
            }
        }
        if(ButtonStateHolder.currentSession.finished
                && !sortItem.correct){
            AnswerRow row = (AnswerRow) answerItems.get(sortItem.correctIndex-1);
            row.setCorrect(true);
        }
    }

    /**
     * Stores the picked row's 1-based index as the answer and marks the navigator attempted.
     */
    public class ChoiceListener implements AnswerRow.OnRowSelectedListener
    {
        public void onSelected(AnswerRow rowView) {
            ExamSession exam = ButtonStateHolder.currentSession;
            exam.objectiveSession.answerWith(rowView.index);
            navigator.setAttempted(-1, true);
        }
    }

    /**
     * A non-null tag means this button is already speaking, so a second tap stops speech and
     * clears the highlight. Otherwise speech starts and SpeechListener turns the highlight on and
     * off; any exception from starting it is ignored.
     */
    private void speak(ImageButton button, String text) {
        if (button.getTag() != null) {
            setSpeakingState(button, false);
            MathUtil.stopSpeaking();
            return;
        }

        try {
            MathUtil.speak(text, new SpeechListener(this, button));
        }
        catch (Exception e){}
    }

    /**
     * Session positions are 1-based and tiles 0-based, so question 3 selects tile 2.
     */
    private void updateNavigator()
    {
        ExamSession exam = ButtonStateHolder.currentSession;
        if(exam.isObjective()) {
            QuestionSet set = exam.objectiveSession.getSet(name);
            navigator.selectTile(set.getCurrentIndex() - 1);
        } else {
            Subject subject = exam.theorySession.getSubject(name);
            navigator.selectTile(subject.getCurrent() - 1);
        }
    }

    /**
     * The button's tag doubles as the speaking flag that speak checks; package-private so the
     * speech runnables can call it on the UI thread.
     */
    final void setSpeakingState(ImageButton button, boolean speaking)
    {
        if(speaking) {
            button.setColorFilter(Color.parseColor("#ff6600"));
            button.setTag(Boolean.TRUE);
        }
        else {
            button.clearColorFilter();
            button.setTag(null);
        }
    }

    /**
     * Index and name travel in the arguments bundle so they are still available when the fragment
     * is recreated and onCreateView reads them back.
     */
    public static QuestionFragment newInstance(int index, String name)
    {
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("name", name);
        args.putBoolean("ended", false);
        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_question, container, false);
        // Arguments are read before bindViews because initNavigator needs name and clearChoices
        // needs index.
        index = getArguments().getInt("index");
        name = getArguments().getString("name");
        ended = getArguments().getBoolean("ended");

        bindViews(root);
        return root;
    }

    /**
     * Redraws the owner bar of the first count tiles from each question's correct flag (objective)
     * or isScored (theory), then refreshes the question; the navigator must hold at least count
     * tiles.
     */
    public void refreshChoices()
    {
        boolean objective = ButtonStateHolder.currentSession.isObjective();
        // update nav rows score state
        QuestionSet quizSet = objective ? ButtonStateHolder.currentSession.objectiveSession.getSet(name) : null;

        Subject subject = objective ? null : ButtonStateHolder.currentSession.theorySession.getSubject(name);
        int count = objective ? quizSet.getCount() : subject.getSize();

        for(int i = 0; i < count; i++) {
            ChoiceTile tile = (ChoiceTile) navigator.getTiles().get(i);
            boolean score = objective
                    ? quizSet.getQuestions()[i].correct
                    : subject.getQuestions()[i].isScored();
            tile.showOwnerBar(score);
        }
        refreshQuestion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reading the question aloud is allowed only after the exam is finished or in Study mode;
     * otherwise the tap does nothing.
     */
    public void speakQuestion()
    {
        final ExamSession exam = ButtonStateHolder.currentSession;
        if(!exam.finished
                && exam.mode != ContentInfo.ContentMode.Study){
            return;
        }
        try {speak(speakQuestionButton, ButtonStateHolder.currentSession.getQuestionText());}
        catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshQuestion();
    }

    /**
     * Applies to every row in the list, including hidden ones.
     */
    public void setChoicesEnabled(boolean state)
    {
        Object item;
        for(Object o : answerItems) {
            item = (AnswerRow) o;
            ((AnswerRow) item).setEnabledState(state);
        }
    }

    /**
     * Reads the current explanation aloud with the same toggle as speakQuestion, but with no mode
     * or finished check.
     */
    public void speakAnswer()
    {
        final ExamSession exam = ButtonStateHolder.currentSession;
        try {speak(speakAnswerButton, exam.getExplanation());}
        catch (Exception e){}
    }

    /**
     * Order matters: web views are blanked, theory exams swap the choice panel for the typing box,
     * the navigator is built before refreshQuestion selects a tile, and objective exams recycle
     * cached rows so bindChoices starts from an empty list.
     */
    public void bindViews(View parent)
    {
        questionWeb = (WebView) parent.findViewById(R.id.webviewQuestion);
        questionWeb.getSettings().setBuiltInZoomControls(true);
        questionWeb.getSettings().setDisplayZoomControls(false);
        explanationLayout = (LinearLayout) parent.findViewById(R.id.lytExplanation);
        answerWeb = (WebView) parent.findViewById(R.id.webviewAnswer);
        answerWeb.getSettings().setBuiltInZoomControls(true);
        answerWeb.getSettings().setDisplayZoomControls(false);
        speakQuestionButton = (ImageButton) parent.findViewById(R.id.btnSpeakQuestion);
        promptText = (TextView) parent.findViewById(R.id.questionTitle);
        progressText = (TextView) parent.findViewById(R.id.questionPackage);
        speakAnswerButton = (ImageButton) parent.findViewById(R.id.btnSpeakAnswer);
        explanationWeb = (WebView) parent.findViewById(R.id.webviewExplanation);
        headerText = (TextView) parent.findViewById(R.id.headerText);

        choiceListener = new SelectionGroup();
        choicesLayout = (LinearLayout) parent.findViewById(R.id.choicesPanel);
        DialogUtils.loadHtmlContent(this.questionWeb, "");
        DialogUtils.loadHtmlContent(this.answerWeb, "");
        DialogUtils.loadHtmlContent(this.explanationWeb, "");

        titleText = (TextView) parent.findViewById(R.id.titleText);
        answerEdit = (EditText) parent.findViewById(R.id.answerText);
        typingLayout = (LinearLayout) parent.findViewById(R.id.typingLayout);

        if(ButtonStateHolder.currentSession.isTheory()){
            choicesLayout.setVisibility(View.GONE);
            typingLayout.setVisibility(View.VISIBLE);
            promptText.setText("");
        }

        navLayout = (LinearLayout) parent.findViewById(R.id.navPanel);
        // Old row views leave the panel before cached rows are recycled, so no stale rows stay on
        // screen.
        choicesLayout.removeAllViews();
        initNavigator();

        if(ButtonStateHolder.currentSession.isObjective()){
            clearChoices();
            typingLayout.setVisibility(View.GONE);
        }

        // Fires on every change, including the setText in refreshAnswer, which writes the stored
        // answer back to the session.
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) {onAnswerTyped(answerEdit.getText().toString());}
        });

        speakAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {speakAnswer(); }
        });

        speakQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {speakQuestion(); }
        });

        refreshQuestion();
    }

    /**
     * Objective path: sets prev/next visibility (exceptions there are ignored), shows the position
     * counter, question HTML, choices and answer HTML, shows the explanation and locks choices
     * once finished, then selects the tile and caches the rows.
     */
    public void refreshQuestion()
    {
        ExamSession exam = ButtonStateHolder.currentSession;

        if(exam.isTheory()){
            refreshAnswer();
            return;
        }

        QuizSession session = exam.objectiveSession;
        try
        {
            ButtonStateHolder.prevButton.setVisibility(session.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
            ButtonStateHolder.nextButton.setVisibility(session.isLastQuestion() ? View.INVISIBLE : View.VISIBLE);
        }
        catch (Exception e){}

        QuestionSet set = session.getSet(session.subjectNames[index]);
        ExpressionUtil info = set.getCurrentQuestion();

        // For the second of ten questions this reads 2/10.
        String text =  String.format("%s/%s",
                set.getCurrentIndex(),
                set.getCount());
        progressText.setText(text);
        DialogUtils.loadHtmlContent(questionWeb, info.questionHtml);

        bindChoices(info);
        DialogUtils.injectHtml(answerWeb, info.answerHtml);
        set.recordAttempt(0);

        if(session.finished) {
            explanationLayout.setVisibility(View.VISIBLE);
            String feedback = info.getExplanation();
            DialogUtils.injectHtml(explanationWeb, feedback);
            explanationWeb.setVisibility(View.VISIBLE);
            setChoicesEnabled(false);
        }

        // In Study mode, until the exam is finished, a visible explanation is toggled off, which
        // also re-enables the choices, so each question opens with its explanation hidden.
        if(session.mode == ContentInfo.ContentMode.Study
                && !session.finished
                && explanationLayout.getVisibility() == View.VISIBLE) {
            toggleExplanation();
        }

        updateNavigator();
        saveAnswers();
    }

    /**
     * Theory counterpart of refreshQuestion: progress shows the question's path instead of a
     * counter, and the answer box is editable only for gradable questions and never after the exam
     * is finished.
     */
    public void refreshAnswer()
    {
        ExamSession exam = ButtonStateHolder.currentSession;
        Quiz session = exam.theorySession;
        try
        {
            ButtonStateHolder.prevButton.setVisibility(session.isFirstQuestion() ? View.INVISIBLE : View.VISIBLE);
            ButtonStateHolder.nextButton.setVisibility(session.isLastQuestion() ? View.INVISIBLE : View.VISIBLE);
        }
        catch (Exception e){}

        Subject subject = session.getSubject(session.keys[index]);
        Question question = subject.getCurrentQuestion();

        updateNavigator();

        progressText.setText(question.path);
        ArrayUtil.loadHtml(questionWeb, question.text);
        titleText.setText(question.getGradeHint());

        // This setText also triggers the TextWatcher, so onAnswerTyped saves the same text again
        // and updates the attempted mark.
        answerEdit.setText(question.userAnswer);
        answerEdit.setEnabled(question.isGradable());

        ArrayUtil.loadHtml(answerWeb, question.solution);
        subject.recordAttempt(0);

        if(exam.finished) {
            explanationLayout.setVisibility(View.VISIBLE);
            String feedback = question.getFeedback();
            DialogUtils.injectHtml(explanationWeb, feedback);
            explanationWeb.setVisibility(View.VISIBLE);
            answerEdit.setEnabled(false);
        }

        // As in refreshQuestion, Study mode hides a visible explanation before the exam ends;
        // toggling it off restores the box's editability from isGradable.
        if(session.mode == ContentInfo.ContentMode.Study
            && !exam.finished
            && explanationLayout.getVisibility() == View.VISIBLE) {
            toggleExplanation();
        }

        // Focus goes only to an editable box.
        if(answerEdit.isEnabled()) {
            answerEdit.requestFocus();
        }
    }

    /**
     * Flips the explanation panel and the toolbar icon. Showing it reveals the answer: objective
     * rows are marked right or wrong and locked, and the theory box is disabled. Hiding it unlocks
     * the choices, or restores the box from isGradable, and blanks the explanation HTML.
     */
    public void toggleExplanation()
    {
        if(explanationLayout.getVisibility() == View.GONE) {

            ButtonStateHolder.setButtonIcon(requireContext(),R.drawable.ic_show, "Hide");
            explanationLayout.setVisibility(View.VISIBLE);
            if(ButtonStateHolder.currentSession.isObjective()) {
                QuizSession session = ButtonStateHolder.currentSession.objectiveSession;
                QuestionSet set = session.getSet(name);
                ExpressionUtil sortItem = set.getCurrentQuestion();

                // Same marking as bindChoices after the exam ends: the picked row, if any, shows
                // right or wrong, and a wrong answer also marks the row at correctIndex.
                if(sortItem.getSelectedIndex() > 0) {
                    AnswerRow row = (AnswerRow) answerItems.get(sortItem.getSelectedIndex()-1);
                    row.setCorrect(sortItem.correct);
                }
                if(!sortItem.correct) {
                    AnswerRow row = (AnswerRow) answerItems.get(sortItem.correctIndex-1);
                    row.setCorrect(true);
                }
                setChoicesEnabled(false);
                DialogUtils.injectHtml(explanationWeb, sortItem.getExplanation());
            }
            else {
                answerEdit.setEnabled(false);
                Subject subject = ButtonStateHolder.currentSession.theorySession.getSubject(name);
                Question question = subject.getCurrentQuestion();

                DialogUtils.injectHtml(explanationWeb, question.getFeedback());
            }
            explanationWeb.setVisibility(View.VISIBLE);
        }
        else {
            ButtonStateHolder.setButtonIcon(requireContext(),R.drawable.ic_explain, "Show");
            explanationLayout.setVisibility(View.GONE);
            if(ButtonStateHolder.currentSession.isObjective()) {
                setChoicesEnabled(true);
            }
            else {
                Subject subject = ButtonStateHolder.currentSession.theorySession.getSubject(name);
                Question question = subject.getCurrentQuestion();
                answerEdit.setEnabled(question.isGradable());
            }

            explanationWeb.setVisibility(View.GONE);
            DialogUtils.injectHtml(explanationWeb, "");
        }
    }
}
