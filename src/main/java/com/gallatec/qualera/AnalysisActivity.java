/*
 * Shows the user's analysis on a page built from one ClusterReport. onCreate either shows the
 * empty message when the report has no entries, or fills the spinner and draws the first option.
 * Each call to showReport clears the container and adds one bar chart over all results, one chart
 * for each subject, and one text section listing the groups. The spinner's three positions map to
 * report options 1 to 3.
 */
package com.gallatec.qualera;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import app.stats.ClusterReport;
import quiz.ChartBuilder;

/**
 * The analysis of the user's stored objective results (app.stats.ClusterReport): every result in
 * turn, each subject over the results that hold it, and the subjects and topics put into groups
 * of like results by k-means. The spinner picks the value shown: raw score, percent of the
 * maximum or score per minute.
 */
public class AnalysisActivity extends BaseActivity {
    /**
     * report is created once in onCreate and reused for every option. container holds all sections
     * and is emptied on each redraw.
     */
    ClusterReport report;
    LinearLayout container;
    int chartHeight;

    @Override
    public String getScreenKey() {
        return "analysis";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);
        setupToolbar(getString(R.string.analysis_card_title));
        container = findViewById(R.id.reportContainer);
        // Fixed chart height of 220dp in pixels, used for every chart section.
        chartHeight = (int) (220 * getResources().getDisplayMetrics().density);
        report = new ClusterReport("");

        TextView empty = findViewById(R.id.emptyText);
        Spinner options = findViewById(R.id.optionSpinner);
        // Without entries the method returns before the spinner gets an adapter or listener, so
        // showReport never runs.
        if (!report.hasEntries()) {
            empty.setVisibility(View.VISIBLE);
            options.setVisibility(View.GONE);
            return;
        }
        options.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{
                getString(R.string.analysis_option_raw), getString(R.string.analysis_option_percent),
                getString(R.string.analysis_option_speed)}));
        options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions start at 0, so position 0 means option 1 (raw score) and
                // position 2 means option 3 (score per minute).
                showReport(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Draws the first option now. The spinner can also report its initial selection, which
        // calls showReport(1) again; removeAllViews at the start keeps that from doubling the
        // sections.
        showReport(1);
    }

    /**
     * option is ClusterReport's: 1 raw score, 2 percent of maximum, 3 score per minute.
     */
    void showReport(int option) {
        // Clears the sections first, so switching options replaces the report instead of appending
        // to it.
        container.removeAllViews();
        Pair series = report.entrySeries(option);
        addChart(getString(R.string.analysis_over_time) + " (" + report.formatPercentage() + ")", series);

        List<String> subjects = report.distinctKeys();
        for (String subject : subjects) {
            series = report.keySeries(subject, option);
            addChart(subject + " (" + report.formatPercentage() + ")", series);
        }

        StringBuilder groups = new StringBuilder();
        // Lists the groups over all subjects first, then the groups of each subject's topics, in
        // the same subject order as the charts.
        appendGroups(groups, getString(R.string.analysis_by_subject), report.clusterAverages(option));
        for (String subject : subjects)
            appendGroups(groups, subject, report.clusterSubKeys(subject, option));
        TextView text = new TextView(this);
        // The padding is 16 raw pixels, not density-scaled like the chart height.
        text.setPadding(16, 16, 16, 16);
        text.setText(groups.toString());
        // The text section wraps its content, while charts use the fixed chartHeight.
        addSection(getString(R.string.analysis_groups), text, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void addChart(String title, Pair series) {
        // series.first holds the x values and series.second the y values, both as Doubles. The
        // casts fail if the report returns other types. Each x value becomes a whole-number label,
        // for example 3.0 becomes "3".
        List xs = (List) series.first;
        List ys = (List) series.second;
        String[] labels = new String[xs.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = String.valueOf(((Double) xs.get(i)).intValue());
        // Copies the y values into the Double[] that buildBarChart takes.
        Double[] values = (Double[]) ys.toArray(new Double[0]);
        View chart = new ChartBuilder(this).buildBarChart(values, labels, "");
        addSection(title, chart, chartHeight);
    }

    /**
     * Groups come highest first, each with its members and their values.
     */
    private void appendGroups(StringBuilder text, String title, List clusters) {
        // An empty cluster list adds nothing, not even its title.
        if (clusters.isEmpty()) return;
        text.append(title).append('\n');
        for (int i = 0; i < clusters.size(); i++) {
            // Groups are numbered from 1. For example, members (A, 3.0) and (B, 4.5) print as "
            // Group 1: A 3.0, B 4.5".
            text.append("  Group ").append(i + 1).append(": ");
            List<Pair> members = (List<Pair>) clusters.get(i);
            for (int j = 0; j < members.size(); j++)
                text.append(j > 0 ? ", " : "").append(members.get(j).first).append(" ").append(members.get(j).second);
            text.append('\n');
        }
        text.append('\n');
    }

    private void addSection(String title, View content, int height) {
        // Inflated with attachToRoot false so the box gets the container's layout params. It is
        // added explicitly once the title and content are set.
        LinearLayout box = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.section_view, container, false);
        ((TextView) box.findViewById(R.id.title)).setText(title);
        ((ViewGroup) box.findViewById(R.id.chart_holder)).addView(content,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        container.addView(box);
    }
}
