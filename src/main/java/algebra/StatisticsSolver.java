package algebra;

import android.view.View;

import A2.StatsStrings;
import quiz.ChartBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Statistics questions. The data decides the table kind: one line of values is raw data, a line
 * of values with a line of frequencies is a frequency table, and class ranges such as "10-19" with
 * their frequencies are grouped data. Chart methods take labels, optional values and optional
 * "title=", "xlabel=" and "ylabel=" lines. The method is a static field, reset by every solve call.
 */
public abstract class StatisticsSolver {

    public static enum StatisticsMethod {
        NONE, MEAN, MEDIAN, MODE, RANGE, VARIANCE, STANDARD_DEVIATION, MEAN_DEVIATION,
        COEFFICIENT_OF_VARIATION, BAR_CHART, PIE_CHART, LINE_CHART, SCATTER_CHART
    }

    public static StatisticsMethod method = StatisticsMethod.NONE;
    public static Map inputsByMethod = new LinkedHashMap();
    /**
     * A class range: a number, a dash and a number, as in "10-19".
     */
    public static Pattern classPattern = Pattern.compile("\\d\\s*-\\s*\\d");
    public static Pattern labelPattern = Pattern.compile("^\\s*(xlabel|ylabel|title)\\s*=(.*)$", Pattern.CASE_INSENSITIVE);

    public static void setMethod(String m) {
        method = StatisticsMethod.valueOf(m.toUpperCase());
    }

    /**
     * The measure's value with its working steps; the answer reads like "Mean = 5.0".
     */
    private static Solution measure(String[] inputs) {
        String name = measureName();
        List steps;
        Double value;
        if (inputs.length > 1 && classPattern.matcher(inputs[0]).find()) {
            DescriptiveStats stats = new DescriptiveStats(inputs[0], inputs[1]);
            value = groupedValue(stats);
            steps = stats.steps;
        } else if (inputs.length > 1) {
            FrequencyStats stats = new FrequencyStats(inputs[0], inputs[1]);
            value = frequencyValue(stats);
            steps = stats.steps;
        } else {
            DataStats stats = new DataStats(inputs[0]);
            value = rawValue(stats);
            steps = stats.steps;
        }
        return new Solution(steps, name + " = " + value, true);
    }

    private static String measureName() {
        switch (method) {
            case MEAN: return "Mean";
            case MEDIAN: return "Median";
            case MODE: return "Mode";
            case RANGE: return "Range";
            case VARIANCE: return "Variance";
            case STANDARD_DEVIATION: return "Standard Deviation";
            case MEAN_DEVIATION: return "MAD";
            default: return "CV";
        }
    }

    private static Double rawValue(DataStats s) {
        switch (method) {
            case MEAN: return s.mean();
            case MEDIAN: return s.median();
            case MODE: return s.mode();
            case RANGE: return s.range();
            case VARIANCE: return s.variance();
            case STANDARD_DEVIATION: return s.standardDeviation();
            case MEAN_DEVIATION: return s.meanAbsoluteDeviation();
            default: return s.coefficientOfVariation();
        }
    }

    private static Double frequencyValue(FrequencyStats s) {
        switch (method) {
            case MEAN: return s.mean();
            case MEDIAN: return s.median();
            case MODE: return s.mode();
            case RANGE: return s.range();
            case VARIANCE: return s.variance();
            case STANDARD_DEVIATION: return s.standardDeviation();
            case MEAN_DEVIATION: return s.meanAbsoluteDeviation();
            default: return s.coefficientOfVariation();
        }
    }

    private static Double groupedValue(DescriptiveStats s) {
        switch (method) {
            case MEAN: return s.getMean();
            case MEDIAN: return s.getMedian();
            case MODE: return s.getMode();
            case RANGE: return s.getRange();
            case VARIANCE: return s.getVariance();
            case STANDARD_DEVIATION: return s.getStandardDeviation();
            case MEAN_DEVIATION: return s.getMeanAbsoluteDeviation();
            default: return s.getCoefficientOfVariation();
        }
    }

    /**
     * Draws the chart into a new layout and returns it with the percentage workings. The first
     * line holds the labels (or the raw observations when no values follow), the second the
     * values.
     */
    private static Solution chart(String[] inputs, ChartBuilder.ChartType type) {
        Map descriptions = new LinkedHashMap();
        descriptions.put("xlabel", "x");
        descriptions.put("ylabel", "Frequency");
        descriptions.put("title", "");
        // raw observations are counted, so their y axis is a frequency; given values are plain values
        List data = new ArrayList();
        for (String line : inputs) {
            Matcher m = labelPattern.matcher(line);
            if (m.find()) {
                descriptions.put(m.group(1).toLowerCase(), m.group(2).trim());
            } else {
                data.add(line);
            }
        }
        String labels = (String) data.get(0);
        String values = data.size() > 1 ? ExprUtils.removeSpaces((String) data.get(1)) : "";
        if (values.length() > 0 && descriptions.get("ylabel").equals("Frequency")) {
            descriptions.put("ylabel", "Value");
        }
        View view = MathSolver.createLayout();
        List workings = StatsStrings.chartWorkings(labels, values, type, view, descriptions);
        String title = (String) descriptions.get("title");
        String answer = title.equals("") ? type + " chart of " + descriptions.get("ylabel") : title;
        return new Solution(workings, answer, true, view);
    }

    /**
     * NONE gives null. The raw inputs are stored before cleaning.
     */
    public static Solution solve(String methodName, String[] inputs) {
        setMethod(methodName);
        inputsByMethod.put(method, inputs);
        switch (method) {
            case NONE:
                return null;
            case BAR_CHART:
                return chart(ExprUtils.cleanInputs(inputs, false), ChartBuilder.ChartType.Bar);
            case PIE_CHART:
                return chart(ExprUtils.cleanInputs(inputs, false), ChartBuilder.ChartType.Pie);
            case LINE_CHART:
                return chart(ExprUtils.cleanInputs(inputs, false), ChartBuilder.ChartType.Line);
            case SCATTER_CHART:
                return chart(ExprUtils.cleanInputs(inputs, false), ChartBuilder.ChartType.Scatter);
            default:
                return measure(ExprUtils.cleanAll(inputs));
        }
    }
}
