/*
 * Builds HTML strings for an exam result: a per-topic table for one subject and a full result slip
 * with exam details, per-subject score and time, and aggregate totals. The data comes from the
 * ExamResult and from an ExamStats, which is built from the session when none is passed. The slip
 * template uses bracketed placeholders that are replaced after all parts are joined, so the font
 * and colour settings reach every section.
 */
package app.exam.ui;

import app.exam.ExamResult;
import app.exam.SubjectResult;
import app.exam.TopicStat;
import app.helpers.Clock;

import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class ResultSlipBuilder {

    ExamResult session;
    ExamStats stats;
    /**
     * Font settings are read when a build method runs, so changing them affects only strings built
     * afterwards.
     */
    public String fontName = "Verdana";
    public int fontSize = 12;
    public int smallFontSize = 10;
    public int largeFontSize = 16;

    public ResultSlipBuilder(ExamResult session, ExamStats stats) {
        this.session = session;
        // A null stats argument is replaced by one computed from the session.
        this.stats = (stats == null) ? new ExamStats(session) : stats;
    }
  
    public String buildRankTable(String subject) {
        String cell_style = String.format("style='font-size:%dpx;font-family:%s;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'",fontSize, fontName);
        String header_style = String.format("style='font-size:%dpx;font-family:%s;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'", fontSize, fontName);
        // subject must be a key of getSubjects; the topic rows come from that subject's topic map.
        SubjectResult sr = (SubjectResult) session.getSubjects().get(subject);
        // build header
        String data = String.format("<tr><th %s>Rank</th><th %s>Topic</th><th %s>Score</th><th %s>No. of Question</th></tr>", header_style, header_style, header_style, header_style);
        // Rank is the row number in keySet iteration order, starting at 1; the rows are not sorted
        // by score here.
        int rank = 0;
        Set ts = sr.getTopics().keySet();
        for (Object k : ts) {
            // rank
            rank++;
            String topic = (String) k;
            TopicStat tstat = (TopicStat) sr.getTopics().get(topic);
            // Marks are rounded to whole numbers before display: totals of 7.6 and 10 show as "8 /
            // 10".
            Double score = (double) Math.round(tstat.getTotalTmark());
            Double total = (double) Math.round(tstat.getTotalAmark());
            int c = tstat.getCount();
            data += String.format("<tr><td %s>%d</td><td %s>%s</td><td %s>%s / %s</td><td %s>%s</td></tr>", cell_style, rank, cell_style, topic, cell_style, (int)(double) score, (int) (double)total, cell_style, c);
        }
        String table = String.format("<table cellspacing='0' style='border-collapse: collapse;'> %s </table>", data) + "<br/>";
        // %% is needed because this template goes through String.format, which turns it into 100%.
        String html = "<html><body style='width:100%%;'><div style='position:absolute;width:100%%;font-family:%s;'> %s </div></body></html>";
        html = String.format(html, fontName, table);
        return html;
    }

    public String buildSlip(String caption) {
        String slip = null;
        List ts = stats.rows;
        String[] labels = stats.labels;
        String[] values = stats.values;
        DateTime d = DateTime.now();

        // Square-bracket placeholders pass through String.format unchanged and are filled in at
        // the end.
        slip = String.format("<html>"
                + "<body style='width:100%%;'>"
                + "<div style='width:100%%;font-size:[fontSize]px;font-family:[fontName];'>"
                + "<p style='text-align:center;font-weight;color:[highlight_color];'>"
                // title
                + " %s "
                // end title
                + "<br/>"
                + "Result Slip"
                + "</p>"
                + "<hr/>", session.getExamName());

        // basic info 
        List<String> subjects = session.getSectionNames();
        slip += String.format("<p style='font-weight:bold;color:[highlight_color];'>Examination Details</p>"
                + "<table style='width:100%%;'>"
                + "<tr><td style='color:[highlight_color];'>Username: </td><td>%s</td></tr>"
                + "<tr><td style='color:[highlight_color];'>Subject(s): </td><td>%s</td></tr>"
                + "<tr><td style='color:[highlight_color];'>Exam Date: </td><td>%s</td></tr>"
                + "</table>", session.getUserName(),
                String.join(", ", subjects),
                session.getFormattedDate());
        //end basic info
        //avg_table_header
        String avg_table_header = String.format("<p style='font-weight:bold;color:[highlight_color];'>Candidate Result</p>"
                + "<table cellspacing='0' style='border-collapse: collapse;width:100%%;'>"
                + "<tr><th style='color:[highlight_color];padding-right:5em;border-bottom:1px solid black;'>Subject</th>"
                + "<th style='color:[highlight_color];border-bottom:1px solid black;'>Score</th>"
                + "<th style='color:[highlight_color];border-bottom:1px solid black;'>Time Spent</th></tr>"
        );
        
        //add rows
        String avg_table_rows = "";
        
        // marks holds the time values despite its name; each subject reads the i-th time and the
        // i-th score, so both arrays must be at least as long as the section list and in the same
        // order.
        Double[] marks = this.stats.getTimes();
        Double[] scores = this.stats.getScores();

        for (int i = 0; i < subjects.size(); i++) {
            String subject = subjects.get(i);
            double score = marks[i];
            // The score is truncated to an int, and the time is cast to int before
            // Clock.formatDuration formats it.
            avg_table_rows += String.format("<tr><td>%s</td><td>%s</td><td>%s</td></tr>", subject, (int) scores[i].intValue(), (Clock.formatDuration((int)score)));
        }

        //html
        String html = avg_table_header + avg_table_rows;
        // The aggregate row also closes the table opened in avg_table_header.
        html += String.format("<tr><td style='color:[highlight_color];border-top:1px solid black;'>Aggregate</td><td style='border-top:1px solid black;'>%s</td><td style='border-top:1px solid black;'>%s</td></tr></table>", this.stats.getAggregateScore(), this.stats.getAggregateTime());
        //end html

        slip += html + "</div></body></html>";
        // Replacement runs once on the assembled slip, so every occurrence in every section gets
        // the same font and colour.
        slip = slip.replace("[fontName]", fontName)
                .replace("[fontSize]", fontSize + "")
                .replace("[highlight_color]", "#212121");
        return slip;
    }

}
