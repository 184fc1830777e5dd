package courses;

import android.content.Context;
import android.text.Html;
import android.widget.ScrollView;
import android.widget.TextView;

import app.helpers.AppConfig;
import app.helpers.MathUtil;

/**
 * One course as one school offers it (or, without a school, the course's general requirements).
 * department, level and duration hold the course's UTME subject combination, O-level requirement
 * and direct entry requirement (the assistant's requirements message reads them in that order).
 */
public class SchoolDetails {

    /** What a result row shows: the school, the course and faculty, the session. */
    public static class Info {
        public String name = "";
        public String detail = "";
        public String date = "";
    }

    public final Info info = new Info();
    public String course = "";
    public String school = "";
    public String state = "";
    public String faculty = "";
    /** The UTME subject combination. */
    public String department = "";
    /** The O-level requirement. */
    public String level = "";
    /** The direct entry requirement. */
    public String duration = "";
    /** The school's code, "" for a course without a school. */
    public String code = "";
    public String fee = "";
    public int applicants = 0;
    public int quota = 0;
    /** The UTME subjects a candidate must have taken. */
    public java.util.List<String> required = new java.util.ArrayList<>();
    /** The least UTME score the course admits. */
    public int cutoff = 0;

    /** The number of applicants per place, as a row's status. */
    public String getStatus() {
        if (!hasCompetitiveness()) return applicants > 0 ? MathUtil.formatAmount(applicants) + " applicants" : "";
        return MathUtil.formatAmount(applicants) + " applicants for " + MathUtil.formatAmount(quota) + " places";
    }

    public boolean hasCompetitiveness() {
        return applicants > 0 && quota > 0;
    }

    public String getRequirementSubject() {
        return "Requirements for " + course + (school.length() > 0 ? " at " + school : "");
    }

    public String getRequirementText() {
        return "<b>" + course + "</b>" + (school.length() > 0 ? " - " + school : "")
                + "<br/><br/><b>UTME Subject Combination</b><br/>" + department
                + "<br/><br/><b>O-Level Requirement</b><br/>" + level
                + "<br/><br/><b>Direct Entry Requirement</b><br/>" + duration
                + (fee.length() > 0 ? "<br/><br/><b>School Fees</b><br/>" + fee : "");
    }

    public String getRequirementShareText() {
        return describe(school.length() > 0, fee.length() > 0) + "\n\nShared from " + AppConfig.appName;
    }

    public String getCompetitivenessSubject() {
        return "Competitiveness of " + course + " at " + school;
    }

    /** Applicants for each place, rounded to one decimal. */
    public double applicantsPerPlace() {
        return quota > 0 ? MathUtil.round(applicants / (double) quota, 1) : 0;
    }

    public String getCompetitivenessText() {
        return "<b>" + course + "</b> - " + school
                + "<br/><br/>Applicants: " + MathUtil.formatAmount(applicants)
                + "<br/>Places: " + MathUtil.formatAmount(quota)
                + "<br/>Applicants per place: " + MathUtil.formatNumber(applicantsPerPlace())
                + "<br/><br/>Session: " + info.date;
    }

    public String getCompetitivenessShareText(boolean withAppName) {
        String text = course + " at " + school + ": " + MathUtil.formatAmount(applicants) + " applicants for "
                + MathUtil.formatAmount(quota) + " places (" + MathUtil.formatNumber(applicantsPerPlace())
                + " per place), " + info.date + " session.";
        return withAppName ? text + "\n\nShared from " + AppConfig.appName : text;
    }

    /** The text (HTML) in a scrolling view. */
    public android.view.View createView(Context context, String text) {
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setPadding(pad, pad, pad, pad);
        view.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        ScrollView scroll = new ScrollView(context);
        scroll.addView(view);
        return scroll;
    }

    /** The requirements as plain text, with the school and its fees when asked for. */
    public String describe(boolean withSchool, boolean withFee) {
        StringBuilder sb = new StringBuilder();
        sb.append(course);
        if (withSchool && school.length() > 0) sb.append(" at ").append(school);
        sb.append("\n\nUTME Subject Combination:\n").append(department);
        sb.append("\n\nO-Level Requirement:\n").append(level);
        sb.append("\n\nDirect Entry Requirement:\n").append(duration);
        if (withSchool && faculty.length() > 0) sb.append("\n\nFaculty: ").append(faculty);
        if (withSchool && hasCompetitiveness()) sb.append("\n\nCompetition: ").append(getStatus());
        if (withFee && fee.length() > 0) sb.append("\n\nSchool Fees: ").append(fee);
        return sb.toString();
    }
}
