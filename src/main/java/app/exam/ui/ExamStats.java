/*
 * Reads an ExamResult once, at construction, into per-section score and time arrays and rows, in
 * the order of getSectionNames. It also fills values, a parallel array to labels, with the
 * aggregate score, the aggregate time, the question count and the correct-attempt count.
 */
package app.exam.ui;

import app.exam.ExamResult;
import app.exam.SubjectResult;
import app.helpers.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * Figures of one result for its slip: per section (in the result's section order) the marks and
 * the time spent, and the totals.
 */
public class ExamStats {
    /**
     * One {section, marks, time spent} row per section.
     */
    public List rows = new ArrayList();
    public String[] labels = {"Score", "Time Spent", "Questions", "Attempted"};
    public String[] values;

    private final ExamResult result;
    private final Double[] scores;
    private final Double[] times;

    public ExamStats(ExamResult result) {
        this.result = result;
        List names = result.getSectionNames();
        scores = new Double[names.size()];
        times = new Double[names.size()];
        for (int i = 0; i < names.size(); i++) {
            // The section's SubjectResult is looked up by its name. Index i in scores, times and
            // rows always refers to the same section.
            SubjectResult subject = (SubjectResult) result.getSubjects().get(names.get(i));
            scores[i] = subject.getAdjustedTmark();
            times[i] = (double) subject.getTotalTime();
            rows.add(new Object[]{names.get(i), scores[i], times[i]});
        }
        // values[k] belongs with labels[k]. For example, values[0] is the "Score" figure and
        // values[3] is the total of correct attempts.
        values = new String[]{getAggregateScore(), getAggregateTime(),
                String.valueOf(result.getQuestionCount()), String.valueOf(result.getTotalCorrectAttempts())};
    }

    /**
     * Returns the array itself, so any change a caller makes to it also shows up in this object.
     */
    public Double[] getScores() {
        return scores;
    }

    public Double[] getTimes() {
        return times;
    }

    public String getAggregateScore() {
        // Builds rounded obtained marks, then "/", then rounded obtainable marks, for example
        // "12/20".
        return result.getAdjustedTmarkRounded() + "/" + result.getAdjustedAmarkRounded();
    }

    public String getAggregateTime() {
        return Clock.formatDuration(result.getTotalTime());
    }
}
