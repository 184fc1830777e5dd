/*
 * Turns one stored test record into per-subject score arrays, derived speeds, chart and table
 * data, HTML summaries and a written feedback paragraph. The constructor calls load, which parses
 * the record's comma-separated fields into either the objective or the theory array set. It then
 * runs populateObjective or populateTheory, which fill the title-keyed chart, label and totals
 * maps and add to totalScore, totalPossible and totalAttempted. Which set was filled is known only
 * from which subjects array is non-null, and isObjective, isTheory and the getters choose by that.
 * createView must set chartType before buildChartsView reads it; save writes per-subject and
 * overall rows through ScoreEntry.insert.
 */
package quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gallatec.qualera.R;
import com.qualera.db.AppDB;
import com.qualera.db.NotificationItem;
import com.qualera.db.ScoreEntry;

import app.exam.Config;
import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each instance holds the results of one test record, and all derived arrays, maps and totals are
 * filled during construction.
 */
public class TestResult {
    /**
     * Used by createView when it is passed a null chart type, so the HTML table is the fallback
     * display.
     */
    private ChartType defaultChartType = ChartType.Table;
    /**
     * Parallel arrays: index i of each belongs to objectiveSubjects[i]. objectiveAttempts comes
     * from item.views and objectiveMaxAttempts from item.correctlyAttempteds.
     */
    public Double[] objectiveScores, objectiveMaxScores, objectiveTimes, objectiveSpeeds, objectiveAttempts,
            objectiveTotals, objectiveAttemptedCounts, objectiveMaxAttempts;
    /**
     * Assigned only in createView and read by buildChartsView to choose between bar and other
     * charts.
     */
    private ChartType chartType;
    /**
     * These titles are also the keys of the three objective maps, and their order fixes the order
     * of chart sections: 0 score, 1 time, 2 attempted, 3 speed.
     */
    private String[] objectiveTitles = {"Score", "Time Spent", "Attempted Question", "Speed"};
    /**
     * All three maps are keyed by title: chartData holds Double[] values, xData holds String[]
     * axis labels, and totalsMap holds the summary string shown beside each title.
     */
    private Map objectiveChartData = new HashMap(), objectiveXData = new HashMap(),
            objectiveTotalsMap = new HashMap();
    /**
     * Being non-null is what marks this result as objective for isObjective and every getter.
     */
    public String[] objectiveSubjects = null;
    private long timestamp;

    /**
     * Parallel theory arrays indexed like theorySubjects; theoryMaxScores comes from item.marks
     * and theoryAnswers from item.gradableQuestions.
     */
    public Double[] theoryScores, theoryMaxScores, theoryTimes, theorySpeeds, theoryTimeScores,
            theoryTotals, theoryAnswers, theoryCorrect;
    private String[] theoryTitles = {"Score", "Time Spent", "Attempted Question", "Speed"};
    private HashMap theoryChartData = new HashMap(), theoryXData = new HashMap(),
            theoryTotalsMap = new HashMap();
    public String[] theorySubjects = null;
    /**
     * Maps topic name to a LinkedHashMap of sub-topic key to Double[]{score, max}. The topic
     * methods rely on its order, treating the first sub-topic as best and the last as worst.
     */
    public LinkedHashMap topicScores = new LinkedHashMap();
    /**
     * timeAllowed and timeSpent are copied from the record; the other three start at 0 and are
     * summed by populateObjective or populateTheory.
     */
    public double timeAllowed, timeSpent, totalScore, totalPossible, totalAttempted;
    public int scoreLimit = 2;
    private long testId = 0;
    /**
     * Replaced in load by the record's examMode.
     */
    private String testType = "Practice";
    public boolean hasAnswers = false;

    /**
     * Everything is derived here, so an instance is fully populated as soon as it is constructed.
     */
    public TestResult(NotificationItem item) {
        load(item);
    }

    /**
     * Copies the header fields, parses the topic JSON, then fills exactly one of the two array
     * sets depending on examType.
     */
    private void load(NotificationItem item) {
        this.testId = item.id;
        this.timestamp = item.entryDate;
        this.testType = item.examMode;
        this.timeAllowed = item.timeProvided;
        this.timeSpent = item.totalTimeSpent;
        Gson gson = new Gson();
        this.topicScores = new LinkedHashMap();
        // A null or empty scoreByTopics leaves an empty map, which makes topicSuggestions and
        // getTopicRankingHtml return empty strings.
        if (item.scoreByTopics != null && item.scoreByTopics.length() > 0) {
            LinkedHashMap temp = new LinkedHashMap();
            // Passing LinkedHashMap as the target class makes Gson keep the JSON key order, which
            // the best and worst sub-topic logic depends on; MathUtil.toNestedMap then reshapes
            // the result.
            this.topicScores = MathUtil.toNestedMap(gson.fromJson(
                    item.scoreByTopics, temp.getClass()));
        }

        // Any examType other than the Objective string goes to the theory branch, so one load
        // never fills both sets.
        if (item.examType.equals(Config.QuestionType.Objective.toString())) {
            // Every comma-separated field must hold one value per subject, because later loops
            // index all arrays by subject position. For example, subjects "Math,English" with
            // scores "12,8" gives objectiveScores {12.0, 8.0}.
            this.objectiveSubjects = item.subjects.split(",");
            String[] temp = item.scores.split(",");
            this.objectiveScores = MathUtil.parseDoubles(temp);
            temp = item.marks.split(",");
            this.objectiveMaxScores = MathUtil.parseDoubles(temp);
            temp = item.timeSpents.split(",");
            this.objectiveTimes = MathUtil.parseDoubles(temp);
            temp = item.numberQuestions.split(",");
            this.objectiveTotals = MathUtil.parseDoubles(temp);
            temp = item.views.split(",");
            this.objectiveAttempts = MathUtil.parseDoubles(temp);
            // item.attempteds fills objectiveAttemptedCounts, which drives the "Attempted Question"
            // chart, speed and totalAttempted.
            temp = item.attempteds.split(",");
            this.objectiveAttemptedCounts = MathUtil.parseDoubles(temp);
            temp = item.correctlyAttempteds.split(",");
            this.objectiveMaxAttempts = MathUtil.parseDoubles(temp);
            // Runs only after every objective array is parsed, because it reads all of them.
            populateObjective();
        } else {
            this.theorySubjects = item.subjects.split(",");
            String[] temp = item.scores.split(",");
            this.theoryScores = MathUtil.parseDoubles(temp);
            temp = item.marks.split(",");
            this.theoryMaxScores = MathUtil.parseDoubles(temp);
            temp = item.timeSpents.split(",");
            this.theoryTimes = MathUtil.parseDoubles(temp);
            temp = item.numberQuestions.split(",");
            this.theoryTotals = MathUtil.parseDoubles(temp);
            // In the theory branch, item.views fills theoryTimeScores, while item.attempteds below
            // fills theoryCorrect, which is what speed and totalAttempted use.
            temp = item.views.split(",");
            this.theoryTimeScores = MathUtil.parseDoubles(temp);
            temp = item.attempteds.split(",");
            this.theoryCorrect = MathUtil.parseDoubles(temp);
            temp = item.gradableQuestions.split(",");
            this.theoryAnswers = MathUtil.parseDoubles(temp);
            // Same ordering rule as the objective branch: populateTheory reads every theory array
            // parsed above.
            populateTheory();
        }
    }

    /**
     * Mode 0 loads every record, mode 1 searches for objective records and any other mode searches
     * for theory records. Each record is wrapped in a fully populated TestResult.
     */
    public static List loadByType(String unusedTestType, int mode) {
        List<NotificationItem> all = new ArrayList<>();
        if (mode == 0) {
            all = AppDB.getInstance().getNotificationDao().getAll();
        } else if (mode == 1) {
            all = AppDB.getInstance().getNotificationDao().search(Config.QuestionType.Objective.toString());
        } else {
            all = AppDB.getInstance().getNotificationDao().search(Config.QuestionType.Theory.toString());
        }
        List<TestResult> results = new ArrayList<>();
        for (NotificationItem item : all) {
            TestResult date = new TestResult(item);
            results.add(date);
        }
        return results;
    }

    /**
     * Finds the highest and lowest score in one pass. minScore starts at -1 so the first element
     * always sets the minimum, and strict comparisons keep the earliest subject on ties. Example:
     * scores {12, 4, 9} out of 20 each gives best 12 (0.6, below the 0.7 'excellent' cut) and
     * worst 4 (0.2, below 0.4, so 'poor' is added).
     */
    private String bestWorstFeedback(Double[] scores, Double[] maxScores, String[] titles) {
        String feedback = "";
        double minScore = -1, maxScore = 0, maxPercent = 0, minPercent = 0;
        String minTitle = "", maxTitle = "";
        int i = 0;
        for (double score : scores) {
            if (score > maxScore) {
                maxScore = score;
                maxTitle = titles[i];
                // Holds that subject's maximum mark, not a percentage; the ratio checks below
                // divide by it.
                maxPercent = maxScores[i];
            }
            if (score < minScore || minScore < 0) {
                minScore = score;
                minTitle = titles[i];
                minPercent = maxScores[i];
            }
            i++;
        }
        // When the extremes are equal, for example a single subject or identical scores, no best
        // or worst sentence is produced.
        if (maxScore != minScore) {
            feedback += String.format(" You had your best score in %1$s and your worst score in %2$s. ",
                    maxTitle, minTitle);
            if ((1.0 * maxScore / maxPercent) >= 0.7) {
                feedback += String.format(" You performed excellently well in %s. ", maxTitle);
            }
            if ((1.0 * minScore / minPercent) < 0.4) {
                feedback += String.format(" Your performance in %s is really poor. ", minTitle);
            }
        }
        return feedback;
    }

    /**
     * The 'In objective/theory questions' prefixes are added only when both parts have text.
     */
    private String feedbackText() {
        String part1 = "";
        if (isObjective()) {
            part1 = bestWorstFeedback(this.objectiveScores, this.objectiveMaxScores, this.objectiveSubjects);
        }
        String part2 = "";
        if (isTheory()) {
            part2 = bestWorstFeedback(this.theoryScores, this.theoryMaxScores, this.theorySubjects);
        }
        if (part1.length() > 0 && part2.length() > 0) {
            part1 = "In objective questions. " + part1;
            part2 = "In theory questions. " + part2;
        }
        return part1 + part2;

    }

    /**
     * Builds one section per title from the section_view layout, headed 'title (total)', with a
     * chart below it. Bar_Chart uses buildBarChart and every other chart type uses buildChart.
     */
    private View buildChartsView(Context context, Map chartData, Map xData, String[] titles, Map totalsMap) {
        View view = null;
        int length = titles.length;
        LayoutInflater inflater = LayoutInflater.from(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        ChartBuilder builder = new ChartBuilder(context);

        for (int i = 0; i < length; i++) {
            String title = titles[i];
            LinearLayout box = (LinearLayout) inflater.inflate(R.layout.section_view, null);
            TextView titleView = (TextView) box.findViewById(R.id.title);
            titleView.setText(String.format("%s (%s)", title, totalsMap.get(title)));
            ViewGroup holder = (LinearLayout) box.findViewById(R.id.chart_holder);
            // -1 is MATCH_PARENT width, with a fixed height of 500 pixels for each chart.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 500);


            ChartStyle chartStyle = new ChartStyle();
            View chartView = chartType.equals(ChartType.Bar_Chart) ? builder.buildBarChart((Double[]) chartData.get(title),
                    (String[]) xData.get(title), "")

                    : builder.buildChart((Double[]) chartData.get(title),
                    (String[]) xData.get(title), "");


            holder.addView(chartView, params);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for each section box.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
            layout.addView(box, params2);
        }
        view = layout;
        return view;
    }

    /**
     * Returns scores[i] * max / maxScores[i] rounded to one decimal, or 0 when the divisor is 0.
     * Used for speed with max 60: 15 attempted in 300 gives 15 * 60 / 300 = 3.0, matching the
     * per-minute speed label.
     */
    private Double[] scaleScores(Double[] scores, Double[] maxScores, double max) {
        int length = scores.length;
        Double[] newScores = new Double[length];
        for (int i = 0; i < length; i++) {
            double newScore = maxScores[i] != 0 ? scores[i] * max / maxScores[i] : 0;
            newScores[i] = MathUtil.round(newScore, 1);
        }
        return newScores;
    }

    private void populateObjective() {
        // Speeds must be computed before the chart map is filled, because they become its fourth
        // entry.
        this.objectiveSpeeds = scaleScores(objectiveAttemptedCounts, objectiveTimes, 60);
        objectiveChartData.put(objectiveTitles[0], objectiveScores);
        objectiveChartData.put(objectiveTitles[1], objectiveTimes);
        objectiveChartData.put(objectiveTitles[2], objectiveAttemptedCounts);
        objectiveChartData.put(objectiveTitles[3], objectiveSpeeds);

        // The nested concatPairs builds labels such as 'Math: 12.0/20.0', after MathUtil.clean has
        // been applied to each part.
        objectiveXData.put(objectiveTitles[0], concatPairs(concatPairs(objectiveSubjects, objectiveScores, ": "),
                objectiveMaxScores, "/"));
        objectiveXData.put(objectiveTitles[1], concatPairs(objectiveSubjects, MathUtil.formatTimes(objectiveTimes), ": "));
        objectiveXData.put(objectiveTitles[2], concatPairs(objectiveSubjects, objectiveAttemptedCounts, ": "));
        objectiveXData.put(objectiveTitles[3], concatPairs(objectiveSubjects, objectiveSpeeds, ": "));

        // The score total reads like 'Total: 20/40', followed by the rescaled form from
        // formatTotalPercent.
        objectiveTotalsMap.put(objectiveTitles[0], String.format("Total: %s/%s%s", MathUtil.formatNumber(MathUtil.sum(objectiveScores)),
                MathUtil.formatNumber(MathUtil.sum(objectiveMaxScores)), formatTotalPercent(objectiveScores, objectiveMaxScores)));
        objectiveTotalsMap.put(objectiveTitles[1], String.format("Total: %s", MathUtil.formatTime((int) MathUtil.sum(objectiveTimes))));
        objectiveTotalsMap.put(objectiveTitles[2], String.format("Total: %s/%s", MathUtil.formatNumber(MathUtil.sum(objectiveAttemptedCounts)),
                MathUtil.formatNumber(MathUtil.sum(objectiveTotals))));
        // Average speed over all subjects: for example, 30 attempted over 600 gives 30 * 60 / 600
        // = 3.0.
        objectiveTotalsMap.put(objectiveTitles[3], String.format("Average: %s",
                MathUtil.formatNumber(MathUtil.round((MathUtil.sum(objectiveAttemptedCounts) * 60 / MathUtil.sum(objectiveTimes)), 1).doubleValue())));
        // Adds to the running totals, which start at 0, so the summary, percent and feedback
        // methods see the sum of every subject.
        this.totalScore += MathUtil.sum(objectiveScores);
        this.totalPossible += MathUtil.sum(objectiveMaxScores);
        this.totalAttempted += MathUtil.sum(objectiveAttemptedCounts);
    }

    /**
     * Mirrors populateObjective, but speed and the attempted chart use theoryCorrect (parsed from
     * item.attempteds).
     */
    private void populateTheory() {
        this.theorySpeeds = scaleScores(theoryCorrect, theoryTimes, 60);
        theoryChartData.put(theoryTitles[0], theoryScores);
        theoryChartData.put(theoryTitles[1], theoryTimes);
        theoryChartData.put(theoryTitles[2], theoryCorrect);
        theoryChartData.put(theoryTitles[3], theorySpeeds);

        theoryXData.put(theoryTitles[0], concatPairs(concatPairs(theorySubjects, theoryScores, ": "),
                theoryMaxScores, "/"));
        theoryXData.put(theoryTitles[1], concatPairs(theorySubjects, MathUtil.formatTimes(theoryTimes), ": "));
        // Unlike the objective labels, attempted labels show count over question total, for
        // example 'Essay: 3.0/5.0'.
        theoryXData.put(theoryTitles[2], concatPairs(concatPairs(theorySubjects, theoryCorrect, ": "),
                theoryTotals, "/"));
        theoryXData.put(theoryTitles[3], concatPairs(theorySubjects, theorySpeeds, ": "));

        theoryTotalsMap.put(theoryTitles[0], String.format("Total: %s/%s%s", MathUtil.formatNumber(MathUtil.sum(theoryScores)),
                MathUtil.formatNumber(MathUtil.sum(theoryMaxScores)), formatTotalPercent(theoryScores, theoryMaxScores)));
        theoryTotalsMap.put(theoryTitles[1], String.format("Total: %s", MathUtil.formatTime((int) MathUtil.sum(theoryTimes))));
        theoryTotalsMap.put(theoryTitles[2], String.format("Total: %s/%s", MathUtil.formatNumber(MathUtil.sum(theoryCorrect)),
                MathUtil.formatNumber(MathUtil.sum(theoryTotals))));
        theoryTotalsMap.put(theoryTitles[3], String.format("Average: %s",
                MathUtil.formatNumber(MathUtil.round(MathUtil.sum(theoryCorrect) * 60 / MathUtil.sum(theoryTimes), 1).doubleValue())));
        this.totalScore += MathUtil.sum(theoryScores);
        this.totalPossible += MathUtil.sum(theoryMaxScores);
        this.totalAttempted += MathUtil.sum(theoryCorrect);
    }

    /**
     * Rescales the total so that each subject counts 100. Example: scores {12, 8} out of {20, 20}
     * gives 20 * 2 * 100 / 40 = 100, shown as ' (100/200)'. When the maximum marks sum to exactly
     * 100, it returns an empty string.
     */
    private String formatTotalPercent(Double[] scores, Double[] maxScores) {
        double thisTotal = MathUtil.sum(scores);
        double thisMax = MathUtil.sum(maxScores);
        int length = scores.length;
        if (thisMax != 100) {
            return String.format(" (%s/%s)",
                    MathUtil.formatNumber(MathUtil.round(thisTotal * length * 100 / thisMax, 0).doubleValue()), length * 100);
        }
        return "";
    }

    /**
     * Output length follows e1, so e2 must be at least as long; both sides pass through
     * MathUtil.clean before being joined.
     */
    private String[] concatPairs(Object[] e1, Object[] e2, String separator) {
        int length = e1.length;
        String[] output = new String[length];
        for (int i = 0; i < length; i++) {
            output[i] = MathUtil.clean(e1[i].toString()) + separator + MathUtil.clean(e2[i].toString());
        }
        return output;
    }

    /**
     * Picks a closing message by score ratio bands of 0.8, 0.7, 0.6, 0.5 and 0.4; for example,
     * 26/40 = 0.65 falls in the 'good' band.
     */
    private String conclusionText() {
        String text1 = "";
        double percent = (1.0 * this.totalScore / this.totalPossible);
        if (percent >= 0.8) {
            text1 = " In conclusion, you performed excellently. Keep it up!";
        } else if (percent >= 0.7) {
            text1 = " In conclusion, your performance is very good. Keep it up!";
        } else if (percent >= 0.6) {
            text1 = " In conclusion, your performance is good. However, you can perform better by working on your weaknesses. I wish you the very best.";
        } else if (percent >= 0.5) {
            text1 = " In conclusion, you performed averagely. However, you can perform better by working on your weaknesses. I wish you the very best.";
        } else if (percent >= 0.4) {
            text1 = " In conclusion, your performance is poor. You need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
        } else {
            text1 = " In conclusion, your performance is very poor. To be frank with you, I am not happy with your performance. You really need to sit up and study very well before taking another test. I belief you have what it takes to excel. Make me proud next time.";
        }
        text1 += " Thank you.";
        return text1;
    }

    /**
     * For each topic with two or more sub-topics, it reports the first and last sub-topics as best
     * and worst, then lists up to three sub-topics below 40 percent, walking from the end of the
     * map.
     */
    private String topicSuggestions() {
        String text = "";
        AbstractMap topics = this.topicScores;
        if (topics != null && topics.size() != 0) {
            String topicWeakText;
            for (String topicName : (Set<String>) this.topicScores.keySet()) {
                LinkedHashMap subTopics = (LinkedHashMap) this.topicScores.get(topicName);
                int lengthh = subTopics.size();
                // Topics with fewer than two sub-topics get no best/worst comparison and no
                // suggestions.
                if (lengthh < 2) continue;
                Object[] keys = subTopics.keySet().toArray();

                String subTopicBestName = keys[0].toString();
                String subTopicWorstName = keys[lengthh - 1].toString();
                double percentBest = ((Double[]) subTopics.get(subTopicBestName))[0];
                double maxPercentBest = ((Double[]) subTopics.get(subTopicBestName))[1];
                double percentWorst = ((Double[]) subTopics.get(subTopicWorstName))[0];
                double maxPercentWorst = ((Double[]) subTopics.get(subTopicWorstName))[1];

                // Only the part after the last ':' is shown, so 'Algebra:Linear' becomes 'Linear'.
                String[] parts = subTopicBestName.split(":");
                subTopicBestName = parts[parts.length - 1];
                parts = subTopicWorstName.split(":");
                subTopicWorstName = parts[parts.length - 1];

                // The best/worst sentence is written only when the first sub-topic scores strictly
                // higher than the last.
                if (percentBest > percentWorst) {
                    text += String.format(" In %1$s, you had your best score in %2$s and your worst score in %3$s. ",
                            topicName, subTopicBestName, subTopicWorstName);
                }

                List<String> topicWeak = new ArrayList<String>();
                int badLimit = 0;
                Object[] values = subTopics.values().toArray();
                // Walk from the weakest sub-topic upwards, collecting at most three weak ones
                for (int j = lengthh - 1; j >= 0; j--) {
                    parts = keys[j].toString().split(":");
                    topicWeakText = parts[parts.length - 1];
                    Double[] percent = (Double[]) values[j];
                    // Compares score to max; for example, {3, 10} gives 0.3 and is counted as
                    // weak.
                    if (percent[0] / percent[1] < 0.4) {
                        topicWeak.add(topicWeakText);
                        badLimit++;
                    }
                    if (badLimit == 3) {
                        break;
                    }
                }
                // One, two or three weak sub-topics each get their own sentence; with three, all
                // but the last are joined with '; ' before the final 'and'.
                if (topicWeak.size() == 1) {
                    text += String.format(" I wish to suggest a topic you should start working on %1$s. You really need to improve on %2$s. ",
                            topicName, topicWeak.get(0));
                } else if (topicWeak.size() == 2) {
                    text += String.format(" I wish to suggest two topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ",
                            topicName, topicWeak.get(0), topicWeak.get(1));
                } else if (topicWeak.size() > 2) {
                    text += String.format(" I wish to suggest some topics you should start working on in %1$s. You really need to improve in %2$s; and %3$s. ",
                            topicName,
                            MathUtil.join(topicWeak.subList(0, topicWeak.size() - 1), "; "), topicWeak.get(topicWeak.size() - 1));
                }

            }
        }
        return text;
    }

    /**
     * Says nothing when the score ratio is at least 0.7. Otherwise it reports time use if under 70
     * percent of the allowance was spent: 540 of 1800 gives 30 percent, and a value that rounds to
     * 0 is shown as 'less than 1'.
     */
    private String timeFeedback() {
        String text = "";
        double percent = (1.0 * this.totalScore / this.totalPossible);
        if (percent >= 0.7) {
            return "";
        }
        double timePercentSpent = this.timeSpent / this.timeAllowed;
        if (timePercentSpent < 0.7) {
            int percent2 = (int) Math.round(100 * this.timeSpent / this.timeAllowed);
            text += String.format(" I observed that you spent %s%% of the time provided. You might have performed better if you had used up the time given to you. ",
                    percent2 < 1 ? "less than 1" : String.valueOf(percent2));
        }
        return text;
    }

    /**
     * Columns follow the dataset's key iteration order, and there is one row per subject, with
     * spaces in subject names turned into line breaks. A final row shows each column's total
     * string.
     */
    private String buildTableHtml(String[] subjects, Map dataset, Map total) {
        String tableHtml = "";
        String rowHtml = "";
        Set<String> selectors = dataset.keySet();

        String columnStyle = "style='padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";
        rowHtml += String.format("<th %s>Subject</th>", columnStyle);
        for (String selector : selectors) {
            rowHtml += String.format("<th %2$s>%1$s</th>", selector, columnStyle);
        }
        tableHtml += String.format("<tr>%s</tr>", rowHtml);

        String columnStyle2 = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";
        int i = 0;
        int counter = subjects.length;
        // i and j always advance together, so i is the subject index into each dataset array.
        for (int j = 0; j < counter; i++, j++) {
            rowHtml = String.format("<td %2$s>%1$s</td>", subjects[j].trim().replace(" ", "<br>"), columnStyle2);

            for (String selector : selectors) {
                double number = ((Double[]) dataset.get(selector))[i];
                String text = MathUtil.formatNumber(number);
                // Matches 'Time Spent' once lowercased, so that column shows formatted times
                // instead of plain numbers.
                if (selector.toLowerCase().contains("time ")) {
                    text = MathUtil.formatTime((int) number);
                }
                rowHtml += String.format("<td %2$s>%1$s</td>", text, columnStyle2);
            }
            tableHtml += String.format("<tr>%s</tr>", rowHtml);
        }
        rowHtml = "<th> </th>";
        for (String selector : selectors) {
            rowHtml += String.format("<th %2$s>%1$s</th>", total.get(selector), columnStyle2);
        }
        tableHtml += String.format("<tr>%s</tr>", rowHtml);

        // The doubled %% produces a literal percent sign after String.format.
        String html = String.format("<table cellspacing='0' style='border-collapse: collapse;position:relative;width:100%%;font-size:10px;font-family:verdana;'>%s</table>", tableHtml);
        return html;
    }

    /**
     * Overall score as a percentage of all possible marks, taken from the totals accumulated
     * during population.
     */
    public double getPercent() {
        return 100.0 * this.totalScore / this.totalPossible;
    }

    /**
     * Values of 1 or more are rounded to whole percents and smaller ones to one decimal, for
     * example 0.46 becomes '0.5%'.
     */
    public String getPercentText() {
        double percentage = getPercent();
        if (percentage >= 1) {
            return MathUtil.formatNumber(MathUtil.round(percentage, 0)) + "%";
        }
        return MathUtil.formatNumber(MathUtil.round(percentage, 1)) + "%";
    }

    /**
     * Share of the allowed time that was used, as a percentage.
     */
    public double getTimePercent() {
        return 100.0 * this.timeSpent / this.timeAllowed;
    }

    public String getTimePercentText() {
        double percentage = getTimePercent();
        if (percentage >= 1) {
            return MathUtil.formatNumber(MathUtil.round(percentage, 0)) + "%";
        }
        return MathUtil.formatNumber(MathUtil.round(percentage, 1)) + "%";
    }

    /**
     * Returns the active set's maps under the keys ydata, xdata, subject, title and total; the
     * LinkedHashMap keeps that key order.
     */
    public Map getChartData() {
        Map map = new HashMap();

        String[] titles;
        Map xData, chartData, totalsMap;
        String[] subjects;
        if (isObjective()) {
            titles = objectiveTitles;
            xData = objectiveXData;
            chartData = objectiveChartData;
            subjects = objectiveSubjects;
            totalsMap = objectiveTotalsMap;
        } else {
            titles = theoryTitles;
            xData = theoryXData;
            chartData = theoryChartData;
            subjects = theorySubjects;
            totalsMap = theoryTotalsMap;
        }
        Map dataMap = new LinkedHashMap();

        dataMap.put("ydata", chartData);
        dataMap.put("xdata", xData);
        dataMap.put("subject", subjects);
        dataMap.put("title", titles);
        dataMap.put("total", totalsMap);

        return dataMap;
    }

    /**
     * Stores the chosen type first, because buildChartsView reads this.chartType. Table renders
     * buildTableHtml in a WebView, and every other type builds native charts.
     */
    public View createView(Context context, ChartType type) {
        this.chartType = (type == null ? this.defaultChartType : type);
        View view;
        String[] titles;
        Map xData, chartData, totalsMap;
        String[] subjects;
        Map map = new HashMap();
        if (isObjective()) {
            titles = objectiveTitles;
            xData = objectiveXData;
            chartData = objectiveChartData;
            subjects = objectiveSubjects;
            totalsMap = objectiveTotalsMap;
        } else {
            titles = theoryTitles;
            xData = theoryXData;
            chartData = theoryChartData;
            subjects = theorySubjects;
            totalsMap = theoryTotalsMap;
        }
        if (this.chartType == ChartType.Table) {
            String content = buildTableHtml(subjects, chartData, totalsMap);
            WebView webView = new WebView(context);
            ArrayUtil.loadHtml(webView, content);
            view = webView;
        } else {
            int length = titles.length;
            view = buildChartsView(context, chartData, xData, titles, totalsMap);
        }
        return view;
    }

    public Double[] getMaxScores() {
        if (isObjective()) {
            return this.objectiveMaxScores;
        } else {
            return this.theoryMaxScores;
        }
    }

    /**
     * One map per subject, keyed by subject name, plus an '__ALL__' entry whose aggregate is
     * length * 100 * ratio. This is the same per-subject-100 base as formatTotalPercent: 20/40
     * with two subjects gives 100.
     */
    public Map getSummaryMap() {
        Map summary = new HashMap();
        String[] subjects = getSubjects();
        Double[] scores = getScores();
        Double[] maxScores = getMaxScores();
        Double[] times = getTimes();
        int length = subjects.length;
        for (int i = 0; i < length; i++) {
            Map smap = new HashMap();
            smap.put("subject", subjects[i]);
            smap.put("score", scores[i]);
            smap.put("percent", scores[i] / maxScores[i]);
            smap.put("aggregate", (scores[i] / maxScores[i]) * 100);
            smap.put("time", times[i].intValue());
            summary.put(subjects[i], smap);
        }

        Map smap = new HashMap();
        smap.put("subject", "__ALL__");
        smap.put("score", this.totalScore);
        smap.put("percent", this.totalScore / this.totalPossible);
        smap.put("aggregate", length * 100 * this.totalScore / this.totalPossible);
        smap.put("time", Double.valueOf(timeSpent).intValue());
        summary.put("__ALL__", smap);
        return summary;
    }

    public Double[] getScores() {
        if (isObjective()) {
            return this.objectiveScores;
        } else {
            return this.theoryScores;
        }
    }

    public String[] getSubjects() {
        if (isObjective()) {
            return this.objectiveSubjects;
        } else {
            return this.theorySubjects;
        }
    }

    /**
     * Builds a three-row table of total score, total time and speed. The plain 'score/max
     * (percent%)' form is replaced by the rescaled formatTotalPercent form unless both sets are
     * present.
     */
    public String getSummaryHtml() {
        String html = "";
        String table = "";
        Double totalPercent = MathUtil.round(100 * this.totalScore / this.totalPossible, 2);
        String totalText = String.format("%1$s/%2$s (%3$s%%)",
                MathUtil.formatNumber(this.totalScore),
                MathUtil.formatNumber(this.totalPossible),
                totalPercent
        );
        String allText = totalText;
        if (isObjective() && !isTheory()) {
            allText = String.format("%s/%s%s", MathUtil.formatNumber(this.totalScore),
                    MathUtil.formatNumber(this.totalPossible), formatTotalPercent(this.objectiveScores, this.objectiveMaxScores));
        } else if (!isObjective()) {
            allText = String.format("%s/%s%s", MathUtil.formatNumber(this.totalScore),
                    MathUtil.formatNumber(this.totalPossible), formatTotalPercent(this.theoryScores, this.theoryMaxScores));
        }
        totalText = allText;
        String columnStyle = "style='font-family:verdana;padding:3px;border:1px black solid;margin:0px;background:beige;text-align:center;'";
        String columnStyle2 = "style='padding:3px;border:1px black solid;margin:0 0 0 0;text-align:center;'";
        html += String.format("<tr> <td %1$s>Total Score</td> <td %2$s>%3$s</td> </tr>",
                columnStyle,
                columnStyle2,
                totalText
        );

        // Time used as a percentage of the allowance, rounded to two decimals.
        double totalPercentTime = MathUtil.round(100 * this.timeSpent / this.timeAllowed, 2);
        String timeText = String.format("%1$s/%2$s (%3$s%%)",
                MathUtil.formatTime((int) this.timeSpent),
                MathUtil.formatTime((int) this.timeAllowed),
                MathUtil.formatNumber(totalPercentTime)
        );
        html += String.format(" <tr> <td %1$s>Total Time Spent</td> <td %2$s>%3$s</td> </tr>",
                columnStyle,
                columnStyle2,
                timeText
        );
        // Overall speed uses totalAttempted against the whole timeSpent, not the per-subject
        // times.
        Double totalSpeed = MathUtil.round(this.totalAttempted * 60 / this.timeSpent, 1);
        String speedText = MathUtil.formatNumber(totalSpeed.doubleValue());
        String speedTitle = String.format("Speed <br>(Attempted Question Per Minute)%s",
                "");
        html += String.format("<tr> <td %1$s>%3$s</td> <td %2$s>%4$s</td> </tr>",
                columnStyle,
                columnStyle2,
                speedTitle, speedText
        );

        table = String.format("<table cellspacing='0' style='border-collapse:collapse;width:100%%;font-size:12px;font-family:verdana;'> %s </table>", html);

        return table;
    }

    public Double[] getTimes() {
        if (isObjective()) {
            return this.objectiveTimes;
        } else {
            return this.theoryTimes;
        }
    }

    /**
     * Writes one heading and ranked table per topic, ranking by map order and rounding scores to
     * whole numbers. It returns an empty string when there are no topics or every sub-topic key is
     * empty.
     */
    public String getTopicRankingHtml() {
        AbstractMap topics = this.topicScores;
        if (topics == null || topics.size() == 0) {
            return "";
        }
        boolean isEmpty = true;
        String html = "";
        for (String topicName : (Set<String>) this.topicScores.keySet()) {
            html += String.format("<p style='font-size:16px;font-weight:bold;color:green;width:100%%;'>%s</p>", topicName);
            String tableHtml = "";
            String rowHtml;
            Set<String> selectors;
            rowHtml = "";
            int i;

            String columnStyle3 = "style='font-size:12px;font-family:verdana;padding:5px;border:1px black solid;margin:0px;background:beige;text-align:left;'";
            rowHtml += String.format("<tr><th %1$s>Rank</th><th %1$s>Topic</th><th %1$s>Score</th></tr>",
                    columnStyle3);


            LinkedHashMap subTopics = (LinkedHashMap) this.topicScores.get(topicName);
            selectors = subTopics.keySet();
            String columnStyle = "style='font-size:12px;font-family:verdana;padding:5px 5px 5px 5px;border:1px black solid;margin:0 0 0 0;text-align:left;'";
            i = 0;
            for (String topic : selectors) {
                i++;
                Double[] subScore = (Double[]) subTopics.get(topic);
                double number = Math.round((Double) subScore[0]);
                double total = Math.round((Double) subScore[1]);
                rowHtml += String.format("<tr><td %1$s>%2$s</td><td %1$s>%3$s</td><td %1$s>%4$s / %5$s</td></tr>",
                        columnStyle, i, topic, MathUtil.formatNumber(number), MathUtil.formatNumber(total));
                if (topic.length() > 0) {
                    isEmpty = false;
                }
            }
            tableHtml = String.format("<table cellspacing='0' style='border-collapse:collapse;width:100%%;'> %s </table>", rowHtml);

            html += tableHtml + "<br/>";
        }
        if (isEmpty) {
            return "";
        }
        return String.format("<div style='width:100%%;font-family:verdana;'> %1$s </div>", html);
    }

    /**
     * Relies on objectiveSubjects being set only by the objective branch of load.
     */
    public boolean isObjective() {
        return objectiveSubjects != null;
    }

    public boolean isTheory() {
        return theorySubjects != null;
    }

    /**
     * Inserts one ScoreEntry per subject plus an '__ALL__' entry for the whole test, tagged with
     * the given testType rather than the field, and returns the '__ALL__' entry.
     */
    public ScoreEntry save(String testType) {
        String[] subjects = getSubjects();
        Double[] scores = getScores();
        Double[] maxScores = getMaxScores();
        Double[] times = getTimes();
        int length = subjects.length;
        for (int i = 0; i < length; i++) {
            ScoreEntry entry = new ScoreEntry();
            entry.subject = subjects[i];
            entry.score = scores[i];
            entry.percent = (float) (scores[i] / maxScores[i]);
            entry.time = times[i].intValue();
            entry.tag = testType;
            ScoreEntry.insert(entry);
        }

        ScoreEntry entry = new ScoreEntry();
        entry.subject = "__ALL__";
        entry.score = this.totalScore;
        entry.percent = (float) (this.totalScore / this.totalPossible);
        entry.time = Double.valueOf(timeSpent).intValue();
        entry.tag = testType;
        ScoreEntry.insert(entry);

        return entry;
    }

    /**
     * Assembles the text in a fixed order: greeting, raw totals, subject best and worst, topic
     * suggestions, time remark, then the conclusion.
     */
    public String getFeedback() {
        String feedback = "Hello Friend. I am your personal assistant. I want to tell you how you performed in this test. ";
        feedback += String.format("Your total score is %1$s out of %2$s. You spent %3$s.",
                this.totalScore, this.totalPossible,
                MathUtil.describeTime((int) this.timeSpent)
        );
        feedback += feedbackText() + topicSuggestions() + timeFeedback() + conclusionText();
        return feedback;
    }

    /**
     * Only Bar_Chart and Table have their own code paths; every other value is drawn by
     * ChartBuilder.buildChart.
     */
    public enum ChartType {
        Column_Chart, Bar_Chart, Pie_Chart, Doughnut_Chart, Funnel_Chart, Table, Radar_Chart
    }
}
