/*
 * Plays one challenge round on a page it builds in code. startRound runs when the page becomes
 * visible, or resumes while visible; it loads the questions, shows the first one and starts a
 * once-a-second tick on the main thread. next records each answer. finishRound is reached either
 * from the last question's button or when the tick finds no time left. It scores the round, builds
 * the result map and hands it to postResult. That method saves the result locally on success, or
 * offers a retry. The playing flag gates both the tick and next, and startedRound with
 * postedResult keeps the same round from restarting.
 */
package challenge;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallatec.qualera.ChallengeScoreboardActivity;
import com.google.gson.Gson;
import com.qualera.db.AppSettings;
import com.qualera.db.StudentResult;
import com.zenvotro.nicev.RoundButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.helpers.Clock;
import app.helpers.MathUtil;
import helpers.Brackets;
import quiz.AppServices;
import quiz.ContentInfo;
import quiz.ExamSession;
import quiz.ExpressionUtil;
import quiz.QuestionSet;
import quiz.QuestionSet2;

/**
 * The second challenge page: plays the chosen round on the exam's objective questions (the
 * challenge groups' subjects, taken in turn), timed, then posts the score to the server and keeps
 * it on the device. After posting, the round's scoreboard can be opened.
 */
public class RoundFragment extends Fragment {
    /** The leaderboard group challenge results belong to. */
    public static final String GROUP = "Exam Practice";

    /**
     * These views are created in onCreateView. A non-null layout is the sign, checked before
     * startRound, that the controls exist.
     */
    private LinearLayout layout;
    private TextView titleView, timerView, questionView, messageView;
    private RadioGroup optionsGroup;
    private RoundButton nextButton, actionButton;

    /**
     * Bound to the main looper so that tick runs on the UI thread, where it is allowed to update
     * timerView.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * questions, questionSubjects and answers are parallel lists: index i of each refers to the
     * same question. answers holds the 1-based number of the chosen option, or 0 when none was
     * chosen.
     */
    private final List<ExpressionUtil> questions = new ArrayList<>();
    private final List<String> questionSubjects = new ArrayList<>();
    private final List<Integer> answers = new ArrayList<>();
    private ExamData.Round round;
    /**
     * Index into questions of the question on screen.
     */
    private int current = 0;
    /**
     * Reading of Clock.now() when the round started. The timer compares the elapsed difference
     * with minutes * 60, so it is treated as seconds.
     */
    private long startTime = 0;
    /**
     * Elapsed seconds, capped at the round's length, that are sent and shown after the round.
     */
    private int timeSpent = 0;
    /**
     * True only from a successful startRound until finishRound or onDestroyView. tick and next do
     * nothing while it is false.
     */
    private boolean playing = false;
    /**
     * Number of the round last started. It lets startRound recognise the same round again.
     */
    private int startedRound = 0;
    /**
     * The finished round's result map. It is non-null from finishRound until another round starts,
     * is reused by Retry, and marks the round as done.
     */
    private Map<String, Object> postedResult = null;

    /**
     * Runs once right away, then reschedules itself every second while playing. For example, with
     * 10 minutes and 125 seconds elapsed, left = 600 - 125 = 475. At 0 or below it finishes the
     * round instead of rescheduling. The check on playing turns a tick that was already queued
     * into a no-op.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) return;
            int left = round.minutes * 60 - (int) (Clock.now() - startTime);
            if (left <= 0) {
                finishRound();
                return;
            }
            timerView.setText(Clock.formatTime(left) + " left");
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(requireContext());
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(18);
        timerView = new TextView(requireContext());
        questionView = new TextView(requireContext());
        questionView.setPadding(0, pad, 0, pad / 2);
        optionsGroup = new RadioGroup(requireContext());
        messageView = new TextView(requireContext());
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        nextButton = new RoundButton(requireContext());
        nextButton.setOnClickListener(v -> next());
        actionButton = new RoundButton(requireContext());
        // Hidden until a post attempt finishes, when it becomes either View Scoreboard or Retry.
        actionButton.setVisibility(View.GONE);
        layout.addView(titleView);
        layout.addView(timerView);
        layout.addView(questionView);
        layout.addView(optionsGroup);
        layout.addView(messageView);
        layout.addView(nextButton);
        layout.addView(actionButton);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(layout);
        return scroll;
    }

    /** The page is shown when a round is chosen: that round starts then. */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when layout is still null. In that case
        // onResume starts the round later.
        if (isVisibleToUser && layout != null) startRound();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where the page was made visible before its view existed, or the user
        // returns to the page.
        if (getUserVisibleHint() && layout != null) startRound();
    }

    @Override
    public void onDestroyView() {
        // Stops the timer with the view. Because playing becomes false while postedResult stays
        // null, an unfinished round starts over from its first question when the page is shown
        // again.
        playing = false;
        handler.removeCallbacks(tick);
        super.onDestroyView();
    }

    private void startRound() {
        Brackets host = (Brackets) requireActivity();
        int number = host.getRound();
        // Returns if no round has been chosen (0 or less). It also returns for the same round if
        // it is still playing or already finished, so page visibility changes neither restart a
        // running round nor wipe a posted score.
        if (number <= 0 || (number == startedRound && (playing || postedResult != null))) return;
        round = host.getData().getRound(number);
        // An unknown round number leaves the page exactly as it was.
        if (round == null) return;
        startedRound = number;
        // Clears everything from any earlier round before loading, so the parallel lists start
        // empty and aligned.
        postedResult = null;
        questions.clear();
        questionSubjects.clear();
        answers.clear();
        current = 0;
        titleView.setText(round.title);
        messageView.setText("");
        actionButton.setVisibility(View.GONE);
        // On failure playing stays false, so no timer runs and the button stays hidden.
        if (!loadQuestions(host.getData())) {
            timerView.setText("");
            questionView.setText("The practice questions could not be loaded, so the round cannot be played.");
            optionsGroup.removeAllViews();
            nextButton.setVisibility(View.GONE);
            return;
        }
        nextButton.setVisibility(View.VISIBLE);
        // startTime is set before tick is posted, so the first tick shows the full time.
        startTime = Clock.now();
        playing = true;
        showQuestion();
        handler.post(tick);
    }

    /** The round's questions: the objective questions of the groups' subjects, taken in turn. */
    private boolean loadQuestions(ExamData data) {
        // Marks for use only the subjects named in the challenge groups, or every subject when the
        // group list is empty.
        ContentInfo exam = AppServices.getRepository().getSelectedExam();
        exam.loadQuestionSets(requireContext());
        if (exam.objectiveSet == null) return false;
        for (QuestionSet2 set : exam.objectiveSet.subjects) {
            set.selected = data.groups.isEmpty() || data.groups.contains(set.name);
        }
        exam.sectionType = 1;
        exam.examMode = ContentInfo.ContentMode.Practice.name();
        ExamSession session = exam.createSession(requireContext());
        // A missing session, or one without an objective part, counts as a load failure.
        if (session == null || session.objectiveSession == null) return false;
        List<String> names = new ArrayList<>();
        List<ExpressionUtil[]> sets = new ArrayList<>();
        // Subjects without a question set are skipped for both lists, so names and sets stay
        // aligned by index.
        for (String name : session.objectiveSession.subjectNames) {
            QuestionSet set = session.objectiveSession.getSet(name);
            if (set == null) continue;
            names.add(name);
            sets.add(set.getQuestions());
        }
        // Takes questions round-robin: the i-th question of each subject in turn, stopping at
        // round.questions. For example, with 5 wanted and subject A having 3 questions and B
        // having 1, the picks are A0, B0, A1, A2. At i = 3 nothing is added, so the loop ends with
        // 4. A round asking for 0 or fewer questions gets none, which is reported as a failure.
        for (int i = 0; questions.size() < round.questions; i++) {
            boolean added = false;
            for (int s = 0; s < sets.size() && questions.size() < round.questions; s++) {
                if (i < sets.get(s).length && sets.get(s)[i] != null) {
                    questions.add(sets.get(s)[i]);
                    questionSubjects.add(names.get(s));
                    added = true;
                }
            }
            if (!added) break;
        }
        return !questions.isEmpty();
    }

    private void showQuestion() {
        ExpressionUtil question = questions.get(current);
        // Shows a 1-based number out of the total in bold before the question's HTML text.
        questionView.setText(Html.fromHtml("<b>" + (current + 1) + "/" + questions.size() + ".</b> "
                + question.questionText, Html.FROM_HTML_MODE_LEGACY));
        optionsGroup.removeAllViews();
        // Clears the selection along with the old buttons, so the checked id never points at a
        // button that is gone.
        optionsGroup.clearCheck();
        for (int i = 0; i < question.options.length; i++) {
            RadioButton option = new RadioButton(requireContext());
            // Each RadioButton needs an id for the RadioGroup to track its check. The tag holds
            // the 1-based option number that finishRound compares with correctIndex.
            option.setId(View.generateViewId());
            option.setTag(i + 1);
            option.setText(Html.fromHtml(question.options[i], Html.FROM_HTML_MODE_LEGACY));
            optionsGroup.addView(option);
        }
        // The last question's button reads Finish, and pressing it ends the round through next.
        nextButton.setText(current == questions.size() - 1 ? "Finish" : "Next");
    }

    private void next() {
        // Ignores presses once the round has ended, for example after the time ran out.
        if (!playing) return;
        View checked = optionsGroup.findViewById(optionsGroup.getCheckedRadioButtonId());
        // A question left unanswered records 0.
        answers.add(checked == null ? 0 : (Integer) checked.getTag());
        if (current < questions.size() - 1) {
            current++;
            showQuestion();
        } else {
            finishRound();
        }
    }

    /** Scores the answers (one mark for each right one), then posts the result. */
    private void finishRound() {
        playing = false;
        handler.removeCallbacks(tick);
        // Caps the time at the round's length. A tick that notices the deadline late still records
        // exactly minutes * 60.
        timeSpent = (int) Math.min(Clock.now() - startTime, round.minutes * 60L);
        while (answers.size() < questions.size()) answers.add(0);

        // Keyed by "__ALL__" first, then by each subject in the order it first appears among the
        // questions.
        Map<String, Map<String, Object>> results = new LinkedHashMap<>();
        int total = 0;
        Map<String, int[]> bySubject = new LinkedHashMap<>();
        for (int i = 0; i < questions.size(); i++) {
            int[] counts = bySubject.get(questionSubjects.get(i));
            // Per subject, counts[0] holds right answers and counts[1] holds questions asked.
            if (counts == null) bySubject.put(questionSubjects.get(i), counts = new int[2]);
            counts[1]++;
            if (answers.get(i) == questions.get(i).correctIndex) {
                counts[0]++;
                total++;
            }
        }
        // The whole-round entry passes the number of subjects, while each subject entry passes 1.
        // For example, 7 right out of 10 over 2 subjects gives percent 0.7 and aggregate 140. A
        // subject with 4 right out of 6 gives about 66.7.
        results.put("__ALL__", scoreEntry("__ALL__", total, questions.size(), bySubject.size()));
        for (Map.Entry<String, int[]> e : bySubject.entrySet()) {
            results.put(e.getKey(), scoreEntry(e.getKey(), e.getValue()[0], e.getValue()[1], 1));
        }

        AppSettings user = AppSettings.getInstance();
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("round", round.round);
        result.put("name", user.name);
        result.put("username", user.username);
        result.put("platform", "ANDROID");
        result.put("country", user.country);
        result.put("state", user.state);
        result.put("school", user.schoolName);
        result.put("teacher", user.teacher);
        result.put("group", GROUP);
        // The per-subject results are sent as a JSON string inside the result map, not as a nested
        // map.
        result.put("results", new Gson().toJson(results));
        result.put("total_score", total);
        result.put("total_time", timeSpent);
        // Stored before posting so that Retry resends the same map, and so that startRound treats
        // this round as finished.
        postedResult = result;

        // The score is shown at once, whatever the outcome of the post.
        questionView.setText("You scored " + total + " out of " + questions.size() + " in "
                + Clock.formatDuration(timeSpent) + ".");
        optionsGroup.removeAllViews();
        nextButton.setVisibility(View.GONE);
        timerView.setText("");
        postResult();
    }

    /** The keys of TestResult.getSummaryMap: the aggregate counts 100 for each subject. */
    private Map<String, Object> scoreEntry(String subject, int score, int count, int subjects) {
        // With no questions the percent is 0 instead of the NaN of 0 / 0.0. Every entry, subject
        // ones included, carries the whole round's time.
        double percent = count == 0 ? 0 : score / (double) count;
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("subject", subject);
        entry.put("score", score);
        entry.put("time", timeSpent);
        // percent is a fraction from 0 to 1. For example, 2 of 3 gives 0.6667 once rounded, while
        // the aggregate below uses the unrounded value.
        entry.put("percent", MathUtil.round(percent, 4));
        entry.put("aggregate", subjects * 100 * percent);
        return entry;
    }

    private void postResult() {
        messageView.setText("Posting your score...");
        actionButton.setVisibility(View.GONE);
        // The response can arrive after the fragment has been detached. isAdded stops it from
        // touching views or calling requireContext then.
        new ApiClient().postScore(postedResult, (ApiResponse response) -> {
            if (!isAdded()) return;
            messageView.setText(response.getMessage());
            if (response.isSuccess()) {
                List<Map> rows = new ArrayList<>();
                rows.add(postedResult);
                // The result is kept on the device only after the server accepts it, saved as a
                // one-row list.
                StudentResult.saveAll(rows, null);
                actionButton.setText("View Scoreboard");
                actionButton.setOnClickListener(v -> {
                    Intent intent = new Intent(requireContext(), ChallengeScoreboardActivity.class);
                    intent.putExtra("round", round.round);
                    startActivity(intent);
                });
            } else {
                actionButton.setText("Retry");
                // Retry posts the same postedResult again; nothing is recomputed.
                actionButton.setOnClickListener(v -> postResult());
            }
            actionButton.setVisibility(View.VISIBLE);
        });
    }
}
