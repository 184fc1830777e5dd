/*
 * Shows one examiner's report. onCreate reads the subject and year extras, shows a progress bar
 * and starts ReportLoadTask, which rebuilds the theory paper index off the main thread. When the
 * task finishes, the listener calls showReport. It stores the loaded ExamSection, fills the
 * question spinner with shortened question paths and hides the progress bar. Picking a question
 * calls showQuestion, which finds the question by spinner position in the stored report and loads
 * its HTML into the WebView. The question spinner has no items until showReport runs, so
 * showQuestion only runs once report is set.
 */
package com.gallatec.qualera;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import app.exam.AppConfigs;
import app.exam.Category;
import app.exam.ExamPaper;
import app.exam.ExamSection;
import app.exam.Question;
import app.helpers.AppConfig;
import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class ExaminerContentActivity extends BaseActivity {



    Spinner questionSpinner;
    WebView contentView;

    ExamSection report;

    @Override
    public String getScreenKey() {
        return "examiner_report";
    }

    /**
     * Replaces the action bar with the popup toolbar. Scroll flags of 0 keep it fixed instead of
     * scrolling away with the content, and the navigation icon closes the screen.
     */
    private void setupReportToolbar(String title, String subtitle){
        Toolbar toolbar = (Toolbar)findViewById(R.id.popupToolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams)toolbar.getLayoutParams();
        params.setScrollFlags(0);
        toolbar.setLayoutParams(params);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(title);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setSubtitle(subtitle);
    }

    /**
     * doInBackground builds the ExamSection on a background thread from a fresh AppConfigs.
     * onPostExecute then hands it to the listener on the main thread. The arguments are the
     * subject first and the season second, in the order execute passes them in onCreate.
     */
    private static class ReportLoadTask extends AsyncTask<String, Void, ExamSection> {

        ReportListener listener;

        public ReportLoadTask(ReportListener listener) {
            this.listener = listener;
        }

        protected ExamSection loadReport(String... criteria){
            AppConfigs configs = new AppConfigs(AppConfig.dataDir, AppConfig.configFile, true);
            ExamPaper index = configs.build().theoryPaper;
            Category category = index.getSubject(criteria[0]);
            category.detailed = true;
            category.selectSeason(criteria[1]);
            return new ExamSection(category, false,
                    false,
                    false);
        }

        protected void deliverReport(ExamSection report) {
            listener.onReportLoaded(report);
        }

        @Override
        protected ExamSection doInBackground(String... strings) {
            return loadReport(strings);
        }

        @Override
        protected void onPostExecute(ExamSection report) {
            deliverReport(report);
        }
    }

    private interface ReportListener {
        void onReportLoaded(ExamSection report);
    }

    /**
     * Wraps a fragment of HTML in a minimal page with a fixed 16px body font, so every question
     * renders in the same style.
     */
    private String wrapHtml(String content){
        String htmlStub = "<html><head></head><body style='font-family:calibre;font-size:16px;'>";
        htmlStub += content;
        htmlStub += "</body></html>";
        return htmlStub;
    }

    void showReport(ExamSection r){
        report = r;
        // Spinner items are added in the same order as getQuestions, so a spinner position is also
        // an index into that list, which showQuestion relies on.
        List<Question> roster = r.getQuestions();
        List<String> paths = new ArrayList<>();
        for(Question q : roster){
            // show the path without its first two segments
            List<String> segments = MathUtil.asList(q.path.split("\\\\|/"));
            // Example: "a/b/Paper/Q1" splits on either slash into four segments and shows as
            // "Paper\Q1". The shown text always uses backslashes, and subList needs a path of at
            // least two segments.
            String path = MathUtil.join(segments.subList(2, segments.size()), "\\");
            paths.add(path);
        }
        ArrayAdapter<String> adapter = ArrayUtil.createSpinnerAdapter(this, paths);
        questionSpinner.setAdapter(adapter);
        // onCreate made this visible before starting the task; it is hidden only once the report
        // has arrived.
        View progressBar = findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.GONE);
    }

    void showQuestion(){
        String content = "";
        // The position indexes getQuestions directly, relying on the matching order built in
        // showReport.
        int qPos = questionSpinner.getSelectedItemPosition();
        Question q = (Question) report.getQuestions().get(qPos);
        // A question that is not blank shows its text alone, with no labels and no activation
        // check.
        if(!q.isBlank()){
            content = q.text;
        }else{
            // question and observation are only shown when the app is activated
            if(AppConfig.isActivated()) {
                content = "Question".toUpperCase() + "<hr>";
                content += q.text;
                content += "<br><br>";
                content += "OBSERVATION".toUpperCase() + "<hr>";
                content += q.observation;
            }else{
                content += "<div style='background:#ff6600;padding:10px;margin:20px;color:white;font-size:18px;font-family:calibre;'>";
                content += "Please activate this app to view question";
                content += "</div>";
            }
        }
        ArrayUtil.loadHtml(contentView, wrapHtml(content));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examiner_content_activity);
        questionSpinner = (Spinner) findViewById(R.id.questionSpinner);
        contentView = (WebView) findViewById(R.id.webView);

        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showQuestion();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String subject = getIntent().getStringExtra("subject");
        String year = getIntent().getStringExtra("year");

        // onReportLoaded is called from onPostExecute on the main thread, so showReport can touch
        // views.
        ReportLoadTask task = new ReportLoadTask(new ReportListener() {
            @Override
            public void onReportLoaded(ExamSection report) {
                showReport(report);
            }
        });
        View progressBar = findViewById(R.id.loadingProgressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The argument order must match loadReport: subject at index 0, year at index 1.
        task.execute(subject, year);

        setupReportToolbar(subject + " Examiner's Report", year);
    }
}
