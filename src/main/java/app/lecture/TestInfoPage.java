/*
 * Shows a lecture test's details, starts the test and lists earlier attempts. createView inflates
 * the layout and keeps its containers. setMaterial has to come after it, because it clears those
 * containers and fills them with rows for question count, duration, marks and pass mark, then
 * loads the stored attempt record for the material. That record drives the note text, the attempt
 * count rows and two result cards, first and best; only the best card can open a correction,
 * through ShowCorrectionListener and showCorrection. The start button checks activation and the
 * test data, then builds a one-section ExamSession and hands it to the host.
 */
package app.lecture;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvotro.nicev.NiceRoundLabel;
import com.zenvotro.nicev.RoundButton;
import com.google.gson.Gson;
import com.gallatec.qualera.ProActActivity;
import com.gallatec.qualera.R;
import com.qualera.cqu.LectureTestAttribute;

import app.dao.LectureTest;
import app.quiz2.DialogUtils;
import app.exam.Category;
import app.exam.Config;
import app.exam.ExamPaper;
import app.exam.ExamResult;
import app.exam.ExamSection;
import app.exam.ExamSession;
import app.exam.LectureFile;
import app.helpers.AppConfig;
import helpers.AppUtils;
import app.helpers.Clock;
import app.helpers.ScreenUtils;
import report.HtmlBuilder;
import app.exam.ui.ReportDialog;
import app.exam.ui.TestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestInfoPage extends TutorView {
    /**
     * These views are all assigned in createView, and the other methods use them without null
     * checks, so createView must run first.
     */
    RoundButton startButton;
    LectureFile currentTest;
    ViewGroup infoContainer;
    TextView noteView;
    LinearLayout attemptsContainer, resultsContainer;

    public TestInfoPage(StudyHost host) {
        super(host);
    }

    /**
     * Inflates one header/value row without a parent; the caller adds it with its own layout
     * params.
     */
    private View createStatRow(String header, String value) {
        View row = (LinearLayout) LayoutInflater.from(host.getContext())
           .inflate(R.layout.study_stat_row, null);

        TextView header_view = (TextView) row.findViewById(R.id.stat_view);
        header_view.setText(header);

        NiceRoundLabel value_view = (NiceRoundLabel) row.findViewById(R.id.value_view);
        value_view.setText(value);

        return row;
    }

    /**
     * Builds one result card from a stored JSON result. If the JSON cannot be parsed, the card is
     * returned with only its title set, with no stat rows and with neither button wired.
     */
    private View createAttemptCard(String result_str, String name, boolean show_correction, LinearLayout.LayoutParams lp) {
        final View card = LayoutInflater.from(resultsContainer.getContext())
           .inflate(R.layout.study_test_info_attempt, null);

        TextView title_view = (TextView) card.findViewById(R.id.title_view);
        title_view.setText(name);

        ImageView image_view = (ImageView) card.findViewById(R.id.correct_view);
        RoundButton view_btn = (RoundButton) card.findViewById(R.id.view_btn);
        RoundButton correct_btn = (RoundButton) card.findViewById(R.id.correct_btn);
        LinearLayout container = (LinearLayout) card.findViewById(R.id.info_container);

        LectureTestAttribute tag = this.host.getController().getMaterial().getValue().testAttribute;

        Gson gson = new Gson();
        final ExamResult result;

        try {
            Map<String, ArrayList> mp = gson.fromJson(result_str, new HashMap().getClass());
            result = new ExamResult(mp);
            // Scores are scaled to the test's obtainable mark before any percent or rounded mark
            // is read below.
            result.applyAdjustment(tag.ObtainableMark, 0.0);
        } catch (Exception exe) {
            return card;
        }

        // PassMark is compared as a percentage, the same value setMaterial shows with a % sign.
        boolean is_correct_result = result.getPercent() >= tag.PassMark;

        Resources resources = this.view.getContext().getResources();

        // The win or loss icon appears only for objective tests with a positive pass mark; other
        // tests hide it with INVISIBLE, so its space is kept.
        if (tag.IsObjective && tag.PassMark > 0) {
            if (is_correct_result) {
                image_view.setImageDrawable(resources.getDrawable(R.drawable.ic_target_win_blue));
            } else {
                image_view.setImageDrawable(resources.getDrawable(R.drawable.ic_target_lost_red));
            }
        } else {
            image_view.setVisibility(View.INVISIBLE);
        }

        // The rows come from a HashMap, so Score, Time Spent and Date are not added in a fixed
        // order.
        Map<String, String> dat = new HashMap();
        dat.put("Score",
            result.getAdjustedTmarkRounded()
            + "/" + result.getAdjustedAmarkRounded());

        dat.put("Time Spent", Clock.formatDuration(result.getTotalTime()));
        dat.put("Date", Clock.toDateTime(result.getExamDate()).toString("yyyy-MM-dd hh:mm a"));

        for (String key : dat.keySet()) {
            View stat_view = this.createStatRow(key, dat.get(key));
            container.addView(stat_view, lp);
        }

        view_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialog dialog = new ReportDialog(result, "");
                
                dialog.showWithTitle(host.getActivity(), name + " Result");
            }
        });

        // The correction button is wired only on the best-attempt card. It then shows in practice
        // mode, or in pass mode when this attempt passed; a failed pass-mode attempt, or any other
        // mode, hides it.
        if (show_correction) {
            correct_btn.setOnClickListener(new ShowCorrectionListener(this));

            if (!tag.IsPracticeMode() && !(tag.IsPassMode() && is_correct_result)) {
                correct_btn.setVisibility(View.INVISIBLE);
            }
        } else {
            correct_btn.setVisibility(View.INVISIBLE);
        }
        return card;
    }

    /**
     * Returns the weight of 1 that each row and card gets in addViewsWithWeight.
     */
    private float prepareLayout() {
        ScreenUtils.getScreenWidth();
        ScreenUtils.getScreenHeight();

        float card_width = 1;

        return card_width;
    }

    /**
     * A null result means the loader found no correction record, which is reported in a message
     * instead of a dialog.
     */
    final void showCorrection(ExamSession result) {
        if (result == null) {
            AppUtils.showMessage(this.host.getContext(), "Correction data not found", "View Correction");
            return;
        }
        View view = LayoutInflater.from(this.host.getContext())
                .inflate(R.layout.widget_correct_view, null);

        WebView cv = (WebView) view.findViewById(R.id.page_view);
        WebSettings web_settings = cv.getSettings();
        web_settings.setSupportZoom(true);
        web_settings.setBuiltInZoomControls(true);

        // The spinner is filled with the subjects but then hidden, so only the correction for the
        // first subject is rendered.
        Spinner subject_spin = (Spinner) view.findViewById(R.id.subject_spin);

        List<String> subjects = result.getSubjects();

        ArrayAdapter adapter = AppUtils.createSpinnerAdapter(this.host.getContext(), subjects);
        subject_spin.setAdapter(adapter);

        StudyHost study = host;
        LectureFile material = study.getController().getMaterial().getValue();
        // The material title, after " | ", is passed to buildCorrection together with the first
        // subject.
        String subject = " | " + material.getTitle();

        String summary = HtmlBuilder.buildCorrection(result, subjects.get(0), subject, true);
        AppUtils.loadHtml(cv, summary);

        AlertDialog.Builder b = new AlertDialog.Builder(host.getContext());

        b.setTitle("View Correction");
        b.setView(view);
        b.setPositiveButton("Close", null);

        subject_spin.setVisibility(View.GONE);

        b.show();
    }

    /**
     * Without activation, only an upgrade prompt appears. Otherwise the paper is chosen by the
     * objective flag. A missing paper, subject or season each stops with the same error dialog
     * before the season is selected.
     */
    private void startTest() {
        if (!AppConfig.isActivated()) {
            DialogUtils.showMessageDialog(host.getContext(),
                "This test is currently locked. An activation key is required to access it. Please initiate the activation process now to unlock this test.",
                "Classroom", "Activate", () -> openUpgrade(), "Close");
            return;
        }
        Config session = this.host.getProgressSession();
        LectureFile entry = this.host.getProgressSession().currentMaterial.getValue();
        LectureTestAttribute tt = entry.testAttribute;
        ExamPaper paper = null;

        if (tt.IsObjective && session.hasObjectivePaper()) {
            paper = session.objectivePaper;
        } else if (!tt.IsObjective && session.hasTheoryPaper()) {
            paper = session.theoryPaper;
        }

        if (paper == null) {
            DialogUtils.showMessageDialog(host.getContext(),
                "Oops! The test data is invalid. Please report this error to customer support team.",
                "Start Test", "Okay", null, "");
            return;
        }
        Category topic = paper.getSubject(tt.Subject);

        if (topic == null) {
            DialogUtils.showMessageDialog(host.getContext(),
                "Oops! The test data is invalid. Please report this error to customer support team.",
                "Start Test", "Okay", null, "");
            return;
        }

        if (!AppUtils.hasSeason(topic.seasons, tt.Season)) {
            DialogUtils.showMessageDialog(host.getContext(),
                "Oops! The test data is invalid. Please report this error to customer support team.",
                "Start Test", "Okay", null, "");
            return;
        }
        topic.selectSeason(tt.Season);

        // A non-numeric count such as ALL, or a count of 0, leaves nq at 0 and means all
        // questions. A count of "20" limits the subject to 20 questions.
        int nq = AppUtils.isNumber(tt.QuestionNumber) ? Integer.parseInt(tt.QuestionNumber) : 0;
        boolean all = nq == 0;
        if (!all) {
            topic.setQuestionCount(nq);
        }

        // The session holds exactly one section, built from the chosen subject with the test's
        // shuffle settings.
        ExamSection section = new ExamSection(topic, tt.ShuffleQuestion, tt.ShuffleOption, all);
        List<ExamSection> sections = new ArrayList();
        sections.add(section);

        ExamSession result = new ExamSession(sections, tt.Duration, tt.Mode, entry.getTitle());
        result.passMark = tt.PassMark;
        result.setProfile(host.getController().getProfile());

        // Back navigation is allowed, answers stay hidden and review mode is off; host.setLecture
        // then runs the session with these options.
        TestOptions opt = new TestOptions();
        opt.mode = tt.Mode;
        opt.obtainableMark = tt.ObtainableMark;
        opt.allowBack = true;
        opt.showAnswers = false;
        opt.reviewMode = false;

        this.host.setLecture(result, opt);
    }

    /**
     * entity is null when the material has never been attempted; that alone picks the one-attempt
     * note and decides whether any history is drawn.
     */
    private void showAttemptHistory(LectureTestAttribute tag, float card_width, LinearLayout.LayoutParams lp, LectureTest entity) {
        boolean attempted = entity != null;

        String note = "NOTE: ";
        // Note sentences are appended in a fixed order: the pass-mode warning, the tutor hint,
        // then the retake rule.
        if (tag.IsPassMode()) {
            note += "Corrections will not be shown to you if your score is below the pass mark. ";
        }
        if (tag.EnableChatBot) {
            note += "Use the AI Tutor during the test to get help if you get stuck. ";
        }

        if (tag.Retake) {
            note += "You can take this test several times.";
        } else {
            if (!attempted) {
                note += "You can take this test only once. Start the test only when you are prepared.";
            } else {
                note += "You have already taken this test. This test can be taken only once.";
            }
        }

        this.noteView.setText(note);

        if (attempted) {
            List<View> attempt_views = new ArrayList();
            attempt_views.add(createStatRow("Attempt Count", "" + entity.attemptCount));
            attempt_views.add(createStatRow("Last Attempt", Clock.formatDate(entity.lastDate)));

            DialogUtils.addViewsWithWeight(this.attemptsContainer, attempt_views, card_width, lp);

            List<View> views = new ArrayList();

            // The first-attempt card never offers a correction; only the best-attempt card passes
            // true.
            View first_view = createAttemptCard(entity.firstResult, "First Attempt", false, lp);
            views.add(first_view);

            String best_title = String.format("Best Attempt (#%s)", entity.bestAttemptNumber);

            View confirm = createAttemptCard(entity.bestResult, best_title, true, lp);
            views.add(confirm);

            DialogUtils.addViewsWithWeight(this.resultsContainer, views, card_width, lp);
        }
    }

    /**
     * Opens the activation screen; it is the Activate action of the locked-test dialog.
     */
    private void openUpgrade() {
        Intent intent = new Intent(this.host.getActivity(), ProActActivity.class);
        this.host.getActivity().startActivity(intent);
    }

    /**
     * Must run before setMaterial, because it assigns every container that setMaterial clears and
     * fills.
     */
    @Override
    public View createView() {
        View container = LayoutInflater.from(host.getContext())
           .inflate(R.layout.study_test_info, null);

        infoContainer = (ViewGroup) container.findViewById(R.id.details_container);
        noteView = (TextView) container.findViewById(R.id.note);
        attemptsContainer = (LinearLayout) container.findViewById(R.id.attempts_container);
        resultsContainer = (LinearLayout) container.findViewById(R.id.result_container);

        startButton = (RoundButton) container.findViewById(R.id.start_btn);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
        return container;
    }

    @Override
    public void release() {
        
    }

    /**
     * Rebuilds the page for a material. Repeated calls do not stack rows, because all three
     * containers are emptied before new rows are added.
     */
    @Override
    public void setMaterial(LectureFile lf) {
        this.currentTest = lf;
        LectureTestAttribute tag = lf.testAttribute;
        Config session = host.getProgressSession();

        int question_count;
        // ALL, in any letter case, reads the count for the test's season from the matching paper;
        // any other value is parsed as a number.
        if (tag.QuestionNumber.equalsIgnoreCase("ALL")) {
            ExamPaper paper = tag.IsObjective ? session.objectivePaper : session.theoryPaper;
            Category topic = paper == null ? null : paper.getSubject(tag.Subject);

            // A missing paper or a subject missing from the paper shows 0 questions.
            question_count = topic == null ? 0 : topic.getQuestionCount(tag.Season);
        } else {
            question_count = Integer.parseInt(tag.QuestionNumber);
        }

        this.infoContainer.removeAllViews();
        this.attemptsContainer.removeAllViews();
        this.resultsContainer.removeAllViews();

        float card_width = prepareLayout();

        List<View> item_views = new ArrayList();
        Context context = this.host.getContext();
        
        item_views.add(createStatRow("Number of Question", "" + question_count));

        int margin_vertical;

        // Outside study mode, duration and obtainable mark rows are added; the pass mark row
        // depends only on pass mode.
        if (!tag.IsStudyMode()) {
            item_views.add(createStatRow("Duration", Clock.formatDuration(tag.Duration)));
            item_views.add(createStatRow("Obtainable Mark", "" + tag.ObtainableMark));
        }
        if (tag.IsPassMode()) {
            item_views.add(createStatRow("Pass Mark", tag.PassMark + "%"));
        }

        // The normal border width dimension, truncated to whole pixels, becomes the top and bottom
        // margin of every row and card.
        float rd = context.getResources().getDimension(R.dimen.border_width_normal);
        margin_vertical = (int) rd;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, margin_vertical, 0, margin_vertical);

        DialogUtils.addViewsWithWeight(this.infoContainer, item_views, card_width, lp);

        // The stored record for the material key arrives through a callback; the same lp and card
        // width are reused, so history rows line up with the info rows.
        LectureTest.loadByMaterialCode(lf.getKey(),
                entity -> showAttemptHistory(tag, card_width, lp, (LectureTest) entity));
    }

}
