/*
 * Drives one exam screen from state shared through ButtonStateHolder: onCreate needs
 * currentSession set beforehand, then publishes the unlock flag, question limit and navigation
 * buttons there for the QuestionFragments to read. Page changes, button moves and timer ticks all
 * act on the session object, and each is followed by a fragment refresh so the screen matches the
 * session. A Handler chain posts one tick per second until the session is finished, the activity
 * is finishing, or submit() cancels it; submit() also leaves the TestResult in
 * ButtonStateHolder.lastResult, which every later showResult() reads.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.qualera.db.Breadcrumb;
import com.qualera.db.NotificationItem;

import java.util.ArrayList;
import java.util.List;

import app.helpers.AppConfig;
import app.helpers.ButtonStateHolder;
import app.helpers.DialogHelper;
import app.helpers.MathUtil;
import app.quiz2.QuestionFragment;
import app.quiz2.ResultDialog;
import quiz.ContentInfo;
import quiz.ExamSession;
import quiz.TestResult;

/**
 * Runs the exam held by ButtonStateHolder.currentSession: one QuestionFragment tab per subject,
 * previous/next buttons (ButtonStateHolder.prevButton and nextButton, which the fragments hide at
 * either end), the explanation button of Study mode (ButtonStateHolder.explainButton), a one-second
 * timer and submission. Submitting stores the result in result_table and shows the ResultDialog;
 * when the time runs out outside Study mode the exam is submitted on its own.
 */
public class ExamActivity extends BaseActivity {
    /**
     * Item ids for the two menu entries added in onCreateOptionsMenu and matched in
     * onOptionsItemSelected; they must stay distinct.
     */
    static final int MENU_BOOKMARK = 1;
    static final int MENU_REPORT_ERROR = 2;
    ExamSession session;
    ViewPager viewPager;
    /**
     * One fragment per question id, in the same order, so pager position i is also the session's
     * subject index i.
     */
    List<QuestionFragment> fragments = new ArrayList<>();
    View submitButton;
    /**
     * Bound to the main looper so each tick runs on the UI thread and may touch views; keeping the
     * single tick instance lets removeCallbacks cancel the pending post.
     */
    final Handler timer = new Handler(Looper.getMainLooper());
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    @Override
    public String getScreenKey() {
        return "exam";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ButtonStateHolder.currentSession;
        // Without a session there is nothing to run, so the screen closes before its layout is
        // inflated.
        if (session == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_exam);
        setupToolbar(ButtonStateHolder.currentContent != null
                ? ButtonStateHolder.currentContent.contentName : session.sessionId);

        // The free version opens only the first questions of each subject (see QuizSession and
        // Quiz); the tiles past that cap are disabled.
        ButtonStateHolder.unlocked = AppConfig.isActivated();
        // Objective sessions take their cap from getMaxCount, every other session from
        // getMinCount.
        ButtonStateHolder.limit = session.isObjective() ? ButtonStateHolder.getMaxCount() : ButtonStateHolder.getMinCount();

        // Kept in static fields, and set before the pager is built, so the fragments can reach
        // them.
        ButtonStateHolder.prevButton = findViewById(R.id.prevButton);
        ButtonStateHolder.nextButton = findViewById(R.id.nextButton);
        ButtonStateHolder.explainButton = findViewById(R.id.explainButton);
        submitButton = findViewById(R.id.submitButton);
        ButtonStateHolder.prevButton.setOnClickListener(v -> move(-1));
        ButtonStateHolder.nextButton.setOnClickListener(v -> move(1));
        ButtonStateHolder.explainButton.setOnClickListener(v -> currentFragment().toggleExplanation());
        // Outside Study mode the explanation button is GONE and takes no space.
        ButtonStateHolder.explainButton.setVisibility(session.mode == ContentInfo.ContentMode.Study ? View.VISIBLE : View.GONE);
        submitButton.setOnClickListener(v -> confirmSubmit());

        String[] names = session.getQuestionIds();
        for (int i = 0; i < names.length; i++)
            fragments.add(QuestionFragment.newInstance(i, names[i]));

        viewPager = findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every subject's fragment alive; with 4 subjects, 4
        // pages on each side are retained, so submit() can refresh tabs that are not on screen.
        viewPager.setOffscreenPageLimit(names.length);
        // With this behaviour only the visible fragment is resumed; the others stay at most
        // started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return names[position];
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Navigation and answers act on the session's current subject.
                session.setCurrentItem(position);
                // A page's view may not exist yet when it is selected, so the refresh is skipped
                // until it does.
                if (fragments.get(position).getView() != null)
                    fragments.get(position).refreshQuestion();
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.setupWithViewPager(viewPager);
        // Fills the subtitle at once instead of waiting a second for the first tick.
        showTime();
        // A session already finished shows the submitted text and gets no timer.
        if (!session.finished)
            timer.postDelayed(tick, 1000);
    }

    QuestionFragment currentFragment() {
        return fragments.get(viewPager.getCurrentItem());
    }

    /**
     * step is -1 or +1 from the buttons; session.navigateTo decides where that lands, and the
     * current tab is redrawn afterwards.
     */
    void move(int step) {
        session.navigateTo(step, this);
        currentFragment().refreshQuestion();
    }

    void showTime() {
        // Negative remaining time is clamped to zero before formatting, so the subtitle never
        // shows a negative count.
        String text = session.finished ? getString(R.string.exam_submitted)
                : MathUtil.formatTime(Math.max(0, session.remainingSeconds)) + " left";
        setToolbarSubtitle(text);
    }

    /**
     * Example: with remainingSeconds 1 outside Study mode, the count drops to 0, the toast shows
     * and the exam is submitted without posting another tick; in Study mode the count stays at 0
     * and the ticks go on.
     */
    void onTick() {
        // Returning here posts nothing further, which ends the tick chain.
        if (session.finished || isFinishing()) return;
        if (session.remainingSeconds > 0)
            session.remainingSeconds--;
        session.onTick(this);
        showTime();
        if (session.remainingSeconds <= 0 && session.mode != ContentInfo.ContentMode.Study) {
            Toast.makeText(this, R.string.exam_time_up, Toast.LENGTH_LONG).show();
            submit();
            return;
        }
        // Reposting after each tick, rather than at a fixed rate, makes the gap between ticks at
        // least one second.
        timer.postDelayed(tick, 1000);
    }

    void confirmSubmit() {
        // Once submitted, the button only reopens the result dialog.
        if (session.finished) {
            showResult();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.exam_submit_title)
                .setMessage(R.string.exam_submit_prompt)
                .setPositiveButton(R.string.exam_submit, (dialog, which) -> {
                    // Checked again because the timer may have submitted the exam while the dialog
                    // was open.
                    if (!session.finished) submit();
                })
                .setNegativeButton(R.string.alert_cancel, null)
                .show();
    }

    /**
     * Marks the session finished, stores its record (result_table) and its subject scores
     * (score_table), then reveals the answers in every tab and shows the result.
     */
    void submit() {
        // Cancelled first so no tick can run against a finished session or submit it a second
        // time.
        timer.removeCallbacks(tick);
        session.finish();
        // The record is built after finish() so it reflects the finished session.
        NotificationItem record = session.createSessionRecord();
        NotificationItem.insert(record);
        TestResult result = new TestResult(record);
        result.save(session.mode.toString());
        // Kept in the holder for showResult(), which confirmSubmit() also reaches after
        // submission.
        ButtonStateHolder.lastResult = result;
        // Only tabs whose views exist are redrawn with the answers.
        for (QuestionFragment fragment : fragments)
            if (fragment.getView() != null) fragment.refreshChoices();
        showTime();
        showResult();
    }

    void showResult() {
        // Shows ButtonStateHolder.lastResult, the result stored by the latest submit().
        new ResultDialog(this, ButtonStateHolder.lastResult).show(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The bookmark item goes to the toolbar when there is room; the report item, with no
        // action flag, stays in the overflow menu.
        menu.add(Menu.NONE, MENU_BOOKMARK, Menu.NONE, R.string.exam_bookmark)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(Menu.NONE, MENU_REPORT_ERROR, Menu.NONE, R.string.strReportError);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_BOOKMARK) {
            // The bookmark names the question on screen in the current subject.
            Breadcrumb.insertOne(session.createHistoryRecord(), null);
            Toast.makeText(this, R.string.exam_bookmarked, Toast.LENGTH_SHORT).show();
            return true;
        }
        if (item.getItemId() == MENU_REPORT_ERROR) {
            // The report names the question on screen: exam type, subject, season and number.
            Breadcrumb record = session.createHistoryRecord();
            DialogHelper.showErrorReportDialog(this, record.level3, record.level4, record.level5, record.level6);
            return true;
        }
        // Any other item is handled by BaseActivity.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending tick so onTick does not run after the activity is gone.
        timer.removeCallbacks(tick);
        super.onDestroy();
    }
}
