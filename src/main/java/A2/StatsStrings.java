/*
 * Builds HTML-markup strings for descriptive statistics: formula displays for mean, median, mode,
 * variance, SD, MAD and CV, x/f data tables, running-sum lines, and a chart-workings table of
 * percentages and pie degrees. chartWorkings parses comma-separated input, directly or through
 * parseFrequencies and sortPairs. It then posts chart construction to the UI thread and builds its
 * working table without waiting for the chart. The formula methods with no argument delegate to
 * their FormulaFor counterparts with UNGROUPED_NO_FREQ. Public mutable statics (separator,
 * meanSymbol, decimalPlaces, headers) are shared by every caller, so changing one alters later
 * parsing and output.
 */
package A2;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import algebra.ChartHelper;
import algebra.ClassInterval;
import algebra.ExprUtils;
import algebra.HtmlFormat;
import app.helpers.MathUtil;
import app.helpers.NumberValidator;
import quiz.ChartBuilder;
import quiz.ChartStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class StatsStrings {

    /**
     * Digits kept when rounding the pie-slice degrees appended to labels in chartWorkings.
     */
    public static int decimalPlaces = 5;

    /**
     * Delimiter for splitting label and value input; parseFrequencies and the label split quote
     * it, so it is matched literally there.
     */
    public static String separator = ",";
    /**
     * Mean symbol (x with overline markup), spliced into the mean, variance, SD and MAD formulas
     * and the deviation sum texts.
     */
    public static String meanSymbol = HtmlFormat.fillPlaceholder("x", HtmlFormat.overlineMarkup);

    /**
     * Header cells for the two rows that highlightedDataTable builds.
     */
    public static String xHeader = "x";
    public static String fHeader = "f";

    /**
     * CV display for plain ungrouped data.
     */
    public static String cvFormula() {
        return cvFormulaFor(FormulaType.UNGROUPED_NO_FREQ);
    }

    /**
     * Produces a single CV line regardless of formulaType; highlightMarker separates the numerator
     * from the denominator, as in the other formulas here.
     */
    public static String cvFormulaFor(FormulaType formulaType) {
        String[] lines = new String[1];
        lines[0] = HtmlFormat.bracketList("CV", "=", "Standard Deviation" + HtmlFormat.highlightMarker + "Mean");

        return HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, lines);
    }

    /**
     * Splits input into labels and numeric values and schedules the chart on the UI thread; that
     * work runs later, so the chart may appear after this method returns. It returns either a
     * two-line notice when the data exceeds ChartHelper.chartWidth, or a one-element list holding
     * a centered table with label, value, percentage and, for pie charts, degree columns.
     * descriptions is read for the keys xlabel, ylabel and title, and chartElement's context must
     * be an Activity.
     */
    public static List chartWorkings(String labels, String vals, ChartBuilder.ChartType chartType, final View chartElement, final Map descriptions) {

        List workings = new ArrayList();

        String[] allLabels;
        Double[] valsD;
        // An empty vals means labels are raw observations, which are counted. For example, "3,1,3"
        // gives labels ["1","3"] and values [1.0, 2.0].
        if (vals.equals("")) { // Ungrouped with frequency table.
            Map frequencies = parseFrequenciesByKey(labels);

            allLabels = (String[]) frequencies.get("xvalues");
            valsD = (Double[]) frequencies.get("yvalues");
        } else { // Ungrouped input
            // labels and vals are paired by index; the loop below reads allLabels for each value,
            // so labels must have at least as many entries as vals.
            allLabels = ExprUtils.cleanAll(labels.split(Pattern.quote(separator)));
            valsD = MathUtil.toDoubleArray(ExprUtils.cleanAll(vals.split(separator)));
        }

        final ChartBuilder chartBuilder = new ChartBuilder(chartElement.getContext());

        Map workingsTable = new LinkedHashMap();
        List f = new ArrayList();
        List fxs = new ArrayList();
        List fs = new ArrayList();
        List ds = new ArrayList();

        Double[] allLabelsD = null;
        // Only these chart types need numeric x positions; parseDoubles returns null when any
        // label is non-numeric, which the line branch uses to fall back to text labels.
        if (chartType == ChartBuilder.ChartType.Line || chartType == ChartBuilder.ChartType.Point || chartType == ChartBuilder.ChartType.Scatter) {
            allLabelsD = parseDoubles(allLabels);
        }

        // One-element array, so the anonymous Runnables can store the built chart view; captured
        // locals must be final.
        final View[] av = new View[]{null};

        final ChartStyle style = new ChartStyle();
        if (chartType == ChartBuilder.ChartType.Bar) {
            // Copy taken so that later changes to allLabels do not reach the labels the chart
            // draws.
            final String[] finalAllLabels = allLabels.clone();

            final View finalChartElement = chartElement;
            final Double[] finalValsD = valsD;
            ((Activity)chartElement.getContext()).runOnUiThread(new Runnable() { @Override
            public void run() {
                av[0] = chartBuilder.barChart(finalValsD, finalAllLabels, (String) descriptions.get("ylabel"), (String) descriptions.get("title"), false, false);

                ChartHelper.showChart(av[0], (ViewGroup) finalChartElement);
            }});
        } else if (chartType == ChartBuilder.ChartType.Pie) {
            // The copy matters here: the loop below rewrites pie labels with their degrees, and
            // the Runnable may run before or after that, so the chart keeps the plain labels.
            final String[] finalAllLabels = allLabels.clone();

            final Double[] finalValsD = valsD;
            final View finalChartElement = chartElement;

            // Pie charts have the following style:
            style.padding = 0;
            style.bold = true;
            style.animated = true;
            style.palette = ChartBuilder.pieColors;
            style.textSize = 9;
            style.smooth = true;
            style.pointSize = 5;

            ((Activity)chartElement.getContext()).runOnUiThread(new Runnable() { @Override
            public void run() {
                av[0] = chartBuilder.pieChart(finalValsD, finalAllLabels, (String) descriptions.get("ylabel"), (String) descriptions.get("title"), style);

                ChartHelper.showChart(av[0], (ViewGroup) finalChartElement);
            }});
        } else if (chartType == ChartBuilder.ChartType.Scatter) {
            final Double[] finalValsD = valsD;
            final Double[] finalAllLabelsD = allLabelsD;
            final View finalChartElement = chartElement;
            ((Activity)chartElement.getContext()).runOnUiThread(new Runnable() { @Override
            public void run() {
                // allLabelsD is null here whenever a label was non-numeric.
                av[0] = chartBuilder.scatterChart(finalValsD, finalAllLabelsD, (String) descriptions.get("ylabel"));
                ChartHelper.showChart(av[0], (ViewGroup) finalChartElement);
            }});
        } else { // Point OR Line charts will be used.
            // Any type other than Bar, Pie or Scatter lands here. It uses the default style with
            // values shown on the points.
            final ChartStyle effectiveStyle = style;
            effectiveStyle.showValues = true;

            final View finalChartElement = chartElement;
            final Double[] finalValsD = valsD;
            final Double[] finalAllLabelsD = allLabelsD;

            ((Activity)chartElement.getContext()).runOnUiThread(new Runnable() { @Override
            public void run() {
                // Text labels are passed only when numeric parsing failed; otherwise the numeric x
                // values position the points and that argument is null.
                av[0] = chartBuilder.lineChart(finalValsD, finalAllLabelsD, (String) descriptions.get("ylabel"), finalAllLabelsD == null ? allLabels : null, (String) descriptions.get("title"), effectiveStyle);

                ChartHelper.showChart(av[0], (ViewGroup) finalChartElement);
            }});
        }

        int vLength = valsD.length;

        // The chart is still drawn for oversized data; only the step-by-step table is skipped.
        if (vLength > ChartHelper.chartWidth) {
            workings.add("Workings not shown because data size exceeds " + ChartHelper.chartWidth + ".");
            workings.add("You can change this limit from the Settings menu.");
            return workings;
        }

        String[] wLines;

        // Create actual and percentage value for F, and add centered columns for total column to all.
        // Calculate totals of all values.
        double total = MathUtil.sum(valsD);
        for (int i = 0; i < vLength; i++) {
            String label = allLabels[i];
            wLines = new String[1];

            double vi = valsD[i];

            // A zero total makes mult NaN or infinite under double division instead of throwing.
            // Example: values 1 and 3 give total 4; for 1, mult = 0.25, percentage 25.0 and degree
            // 90.0.
            double mult = vi / total;
            double degree = mult * 360;

            // Shows vi*100 over the total with its result, e.g. 1*100 over 4 = 25.0.
            wLines[0] = HtmlFormat.bracketList(vi + "*100" + HtmlFormat.highlightMarker + total, "=", 100 * mult + "");
            String step1 = HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, wLines);

            wLines = new String[1];
            // Same layout for the slice angle, e.g. 1*360 over 4 = 90.0.
            wLines[0] = HtmlFormat.bracketList(vi + "*360" + HtmlFormat.highlightMarker + total, "=", degree + "");
            String step2 = HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, wLines);

            // Degree steps are collected for every chart type but reach the table only for pie
            // charts.
            fs.add(step2);

            if (chartType == ChartBuilder.ChartType.Pie) {
                // The pie label column shows each label followed by its rounded degree in
                // parentheses; the chart keeps its own copy.
                allLabels[i] = label + " (" + MathUtil.round(degree, decimalPlaces) + "°)";
            }

            f.add(vi + "");
            fxs.add(step1);
        }

        // Apply calculated fields onto map.
        // Add totals row as well.
        List labelsList = MathUtil.arrayToList(allLabels);
        // The blank entries at 178, 181 and 183 form the totals row, so every column ends up with
        // vLength + 1 cells and the rows stay aligned.
        labelsList.add("");

        f.add("Total Value = " + total);
        fxs.add("");

        fs.add("");

        // Column order follows insertion into the LinkedHashMap. If xlabel and ylabel are the same
        // string, the ylabel column replaces the label column.
        workingsTable.put((String) descriptions.get("xlabel"), labelsList);

        workingsTable.put((String) descriptions.get("ylabel"), f);
        workingsTable.put("Percentage / 100%", fxs);

        if (chartType == ChartBuilder.ChartType.Pie) {
            workingsTable.put("Degree / 360 *deg*", fs);
        }

        String tableString = HtmlFormat.centeredTable(workingsTable);

        workings.add(tableString);

        return workings;
    }

    /**
     * Returns "0" up to howMuch - 1 as strings; zero or a negative count gives an empty list.
     */
    public static List indexLabels(int howMuch) {
        List ret = new ArrayList();

        for (int i = 0; i < howMuch; i++) {
            ret.add("" + i);
        }

        return ret;
    }

    /**
     * Selects the formula variant: raw values, values with frequencies, or class intervals.
     */
    public enum FormulaType {
        UNGROUPED_NO_FREQ,
        UNGROUPED_FREQ,
        GROUPED
    }

    /**
     * Chooses whether sortPairs orders entries by the pair's second or first element.
     */
    public enum SortKey {VALUE, KEY};

    /**
     * Counts observations and returns them in label order.
     */
    public static Map parseFrequenciesByKey(String labels) {
        return parseFrequencies(labels, SortKey.KEY);
    }
    /**
     * Returns a map with "xvalues", a String[] of distinct trimmed labels, and "yvalues", a
     * parallel Double[] of counts, ordered by sortKey. Labels that differ only by surrounding
     * spaces are merged. An empty input yields one empty label with count 1.0, since splitting ""
     * gives a single empty string. Example: "b, a, b" gives ["a","b"] and [1.0, 2.0].
     */
    public static Map parseFrequencies(String input, SortKey sortKey) {
        // Takes separator-delimited input of labels, and
        // returns the unique labels with their frequencies.
        // Maps grouped for tabular purposes.

        String[] splitLabels = input.split(Pattern.quote(separator));
        int length = splitLabels.length;

        Map uniqueLabels = new LinkedHashMap();
        String cLabel;

        // Store values and frequencies in a map.

        for (int i = 0; i < length; i++) {
            cLabel = splitLabels[i].trim();

            if (uniqueLabels.containsKey(cLabel)) {
                // Update frequency of existing label
                uniqueLabels.put(cLabel, ((Double) uniqueLabels.get(cLabel)) + 1);
            } else {
                // New label which was not captured before.
                uniqueLabels.put(cLabel, 1d);
            }
        }

        // Keys are Strings here; sorting by KEY puts numeric labels in numeric order.
        List sorted = sortPairs(uniqueLabels, sortKey);
        // Unzips the sorted pairs into parallel label and frequency lists, so index i in each
        // refers to the same label.
        Map ret = new LinkedHashMap();

        List labels = new ArrayList();
        List frequencies = new ArrayList();

        length = sorted.size();
        for (int i = 0; i < length; i++) {
            labels.add((String) ((Pair) sorted.get(i)).first);
            frequencies.add((Double) ((Pair) sorted.get(i)).second);
        }

        ret.put("xvalues", MathUtil.listToStringArray(labels));
        ret.put("yvalues", MathUtil.listToDoubleArray(frequencies));

        return ret;
    }

    /**
     * MAD display for plain ungrouped data.
     */
    public static String madFormula() {
        return madFormulaFor(FormulaType.UNGROUPED_NO_FREQ);
    }

    /**
     * The deviation x minus the mean is wrapped in two layers of markup. The grouped form adds f
     * to the numerator, and both frequency forms divide by the frequency sum instead of n.
     */
    public static String madFormulaFor(FormulaType formulaType) {

        String ret;

        if (formulaType == FormulaType.UNGROUPED_NO_FREQ) {
            ret = HtmlFormat.bracketList("MAD", "=",
                    HtmlFormat.sumMarker + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanSymbol, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup) + HtmlFormat.highlightMarker + "n");
        } else if (formulaType == FormulaType.UNGROUPED_FREQ) {
            ret = HtmlFormat.bracketList("MAD", "=",
                    HtmlFormat.sumMarker + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanSymbol, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup) + HtmlFormat.highlightMarker + HtmlFormat.sumMarker + "f");
        } else {
            ret = HtmlFormat.bracketList("MAD", "=",
                    HtmlFormat.sumMarker + "f" + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanSymbol, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup) + HtmlFormat.highlightMarker + HtmlFormat.sumMarker + "f");
        }

        return HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, ret);
    }

    public static String meanFormula() {
        return meanFormulaFor(FormulaType.UNGROUPED_NO_FREQ);
    }

    /**
     * UNGROUPED_FREQ and GROUPED produce identical strings: sum of fx over sum of f.
     */
    public static String meanFormulaFor(FormulaType formulaType) {
        String ret;

        if (formulaType == FormulaType.UNGROUPED_NO_FREQ) {
            ret = HtmlFormat.bracketList("Mean", "=", meanSymbol, "=", HtmlFormat.sumMarker + "x" + HtmlFormat.highlightMarker + "n");
        } else if (formulaType == FormulaType.UNGROUPED_FREQ) {
            ret = HtmlFormat.bracketList("Mean", "=", meanSymbol, "=", HtmlFormat.sumMarker + "fx" + HtmlFormat.highlightMarker + HtmlFormat.sumMarker + "f");
        } else {
            ret = HtmlFormat.bracketList("Mean", "=", meanSymbol, "=", HtmlFormat.sumMarker + "fx" + HtmlFormat.highlightMarker + HtmlFormat.sumMarker + "f");
        }

        return HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, ret);
    }

    /**
     * Positional formula for ungrouped data; the grouped branch uses the interpolation formula.
     */
    public static String medianFormula(FormulaType formulaType) {
        String ret;

        if (formulaType == FormulaType.UNGROUPED_NO_FREQ) {
            ret = HtmlFormat.bracketList("Median", "=", "value of x at", "n + 1" + HtmlFormat.highlightMarker + "2", "th position after sorting");
        } else if (formulaType == FormulaType.UNGROUPED_FREQ) {
            ret = HtmlFormat.bracketList("Median", "=", "value of x at", HtmlFormat.sumMarker + "f + 1" + HtmlFormat.highlightMarker + "2", "th position after sorting");
        } else {
            ret = HtmlFormat.bracketList("Median", "=", "L_(m)", "+", "0.5n - F_(b)" + HtmlFormat.highlightMarker + "f_(m)", "i");
        }

        // The grouped legend is appended after wrapping, so it sits outside the expression block
        // as plain text with br line breaks.
        ret = HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, ret);

        if (formulaType == FormulaType.GROUPED) {
            // Grouped
            ret += "L_(m) = the lower boundary of the median class <br/>" +
                    "n = the total frequency = *sum* f<br/>" +
                    "f_(m) = the frequency of the median class <br/>" +
                    "F_(b) = the cumulative frequency before median class <br/>" +
                    "i = the class width";

        }

        return ret;
    }

    /**
     * Only GROUPED yields a formula; any other type wraps an empty string and gets no legend.
     */
    public static String modeFormula(FormulaType formulaType) {
        String ret = "";

        if (formulaType == FormulaType.GROUPED) {
            ret = HtmlFormat.bracketList("Mode", "=", "L_(m)", "+", "f_(a)" + HtmlFormat.highlightMarker + "f_(b) + f_(a)", "i");
        }

        ret = HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, ret);

        if (formulaType == FormulaType.GROUPED) {
            ret += "L_(m) = the lower boundary of the modal class <br/>" +
                    "f_(b) = the frequency before modal class <br/>" +
                    "f_(a) = the frequency after modal class <br/>" +
                    "i = the class width";
        }

        return ret;
    }

    /**
     * Sorts the given list in place by ascending midpoint and returns that same list; every
     * element must be a ClassInterval or the comparator throws ClassCastException.
     */
    public static List sortByMidpoint(List intervals) {
        Collections.sort(intervals, new Comparator<ClassInterval>() {
            @Override
            public int compare(ClassInterval c1, ClassInterval c2) {
                return Double.valueOf(c1.midpoint).compareTo(Double.valueOf(c2.midpoint));
            }
        });

        return intervals;
    }

    /**
     * Map entries as Pairs in ascending value order.
     */
    public static List sortPairsByValue(Map labelsMap) {
        return sortPairs(labelsMap, SortKey.VALUE);
    }
    /**
     * Converts the map to a list of Pairs and sorts it ascending on the chosen element. In the
     * VALUE comparator, mixed Double and Integer values fall to text comparison, so Double 10.0
     * against Integer 9 compares "10.0" with "9" and puts 10.0 first.
     */
    public static List sortPairs(Map pairs, final SortKey sortKey) {
        List pairs2 = MathUtil.mapToPairs(pairs);

        if (sortKey == SortKey.VALUE) {
            Collections.sort(pairs2, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Pair o1P = (Pair) o1;
                    Pair o2P = (Pair) o2;

                    if (o1P.second instanceof Double && o2P.second instanceof Double) {
                        // Is double.
                        return ((Double)o1P.second).compareTo(((Double)o2P.second));
                    } else if (o1P.second instanceof Integer && o2P.second instanceof Integer) {
                        // Integer
                        return ((Integer)o1P.second).compareTo(((Integer)o2P.second));
                    } else {
                        // String
                        return String.valueOf(o1P.second).compareTo(String.valueOf(o2P.second));
                    }

                }
            });
        } else {
            Collections.sort(pairs2, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    Pair o1P = (Pair) o1;
                    Pair o2P = (Pair) o2;
                    if (o1P.first instanceof Double && o2P.first instanceof Double) {
                        // Is double.
                        return ((Double)o1P.first).compareTo(((Double)o2P.first));
                    } else if (o1P.first instanceof Integer && o2P.first instanceof Integer) {
                        // Integer
                        return ((Integer)o1P.first).compareTo(((Integer)o2P.first));
                    } else {
                        // String: numeric text compares by value, so "9" sorts before "10", and
                        // ahead of any other text.
                        String s1 = String.valueOf(o1P.first), s2 = String.valueOf(o2P.first);
                        boolean n1 = NumberValidator.isNumeric(s1), n2 = NumberValidator.isNumeric(s2);
                        if (n1 && n2) return MathUtil.toDouble(s1).compareTo(MathUtil.toDouble(s2));
                        if (n1 != n2) return n1 ? -1 : 1;
                        // Two non-numeric labels compare case-sensitively by character code, so
                        // "B" sorts before "a".
                        return s1.compareTo(s2);
                    }
                }
            });
        }


        return pairs2;
    }

    /**
     * SD display for plain ungrouped data.
     */
    public static String sdFormula() {
        return sdFormulaFor(FormulaType.UNGROUPED_NO_FREQ);
    }

    /**
     * UNGROUPED_FREQ and GROUPED produce the same string. The replace call binds only to the final
     * string literal, which holds the only {0}, turning it into the sum marker.
     */
    public static String sdFormulaFor(FormulaType formulaType) {

        String standardDeviationData;

        if (formulaType == FormulaType.UNGROUPED_NO_FREQ) {
            standardDeviationData = HtmlFormat.bracketList("SD = sqr(Variance)", "=",
                    "sqr(" + HtmlFormat.sumMarker + "(x - " + meanSymbol + ")^(2)/n)");
        } else if (formulaType == FormulaType.UNGROUPED_FREQ) {
            standardDeviationData = HtmlFormat.bracketList("SD = sqr(Variance)", "=",
                    "sqr(" + HtmlFormat.sumMarker + "f(x - " + meanSymbol + ")^(2)/{0}f)".replace("{0}", HtmlFormat.sumMarker));
        } else {
            standardDeviationData = HtmlFormat.bracketList("SD = sqr(Variance)", "=",
                    "sqr(" + HtmlFormat.sumMarker + "f(x - " + meanSymbol + ")^(2)/{0}f)".replace("{0}", HtmlFormat.sumMarker));
        }

        return HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, standardDeviationData);
    }

    /**
     * Running-total line such as the sum marker followed by "f = 12.0".
     */
    public static String sumFText(double sumf) {
        return HtmlFormat.sumMarker + "f = " + sumf;
    }

    /**
     * The value is printed after the sum of f times the marked-up deviation.
     */
    public static String sumAbsDeviationText(double sumfxMeanSquared) {
        String sumfxMeanSquaredString = "f" + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + meanSymbol, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup);
        return HtmlFormat.sumMarker + sumfxMeanSquaredString
                + " = " + sumfxMeanSquared;
    }


    /**
     * Displays the sum of f(x - mean)^(2) with its value.
     */
    public static String sumSquaredDeviationText(double sumfxMeanSquared) {
        String sumfxMeanSquaredString = "f(x - " + meanSymbol + ")^(2)";
        return HtmlFormat.sumMarker + sumfxMeanSquaredString
                + " = " + sumfxMeanSquared;
    }

    /**
     * Running-total line for the sum of fx.
     */
    public static String sumFxText(double sumfx) {
        return HtmlFormat.sumMarker + "fx = " + sumfx;
    }

    /**
     * Same table with no column highlighted.
     */
    public static String dataTable(Map data) {
        return highlightedDataTable(data, false, 0, false, 0);
    }

    /**
     * Builds a two-row table, x over f, with one column per map entry in the map's iteration
     * order. Keys must be Doubles, because each key is cast. A column is drawn in purple when its
     * frequency equals frequency (if useFrequency) or its x equals value (if useValue). Example:
     * {1.0=2, 2.0=5} with useFrequency and 5 highlights the 2.0 column.
     */
    public static String highlightedDataTable(Map data, boolean useFrequency, double frequency, boolean useValue, double value) {
        String[] wLines = new String[] {xHeader, fHeader};

        // Consider each pair as x | f.
        for (Object xD : data.keySet()) {

            double x = (Double) xD;
            Double fD = MathUtil.toDouble(data.get(xD));

            if ((useFrequency && fD == frequency) || (useValue && x == value)) {
                wLines[0] += "|" + HtmlFormat.fillPlaceholder(x + "", HtmlFormat.purpleText);
                wLines[1] += "|" + HtmlFormat.fillPlaceholder(fD + "", HtmlFormat.purpleText);
            } else { // Don't highlight if not specified.
                wLines[0] += "|" + x;
                wLines[1] += "|" + fD;
            }
        }

        // Each pipe-joined row is passed through bracketList before both rows are wrapped as a
        // DATA block.
        wLines = new String[] {HtmlFormat.bracketList(wLines[0]), HtmlFormat.bracketList(wLines[1])};

        return HtmlFormat.wrapArray(HtmlFormat.FormatType.DATA, wLines);
    }

    public static String varianceFormula() {
        return varianceFormulaFor(FormulaType.UNGROUPED_NO_FREQ);
    }

    /**
     * Both frequency variants produce the same string; only the raw form divides by n.
     */
    public static String varianceFormulaFor(FormulaType formulaType) {
        String variance;

        if (formulaType == FormulaType.UNGROUPED_NO_FREQ) {
            variance = HtmlFormat.bracketList("Variance", "=", HtmlFormat.sumMarker + "(x - " + meanSymbol + ")^(2)" + HtmlFormat.highlightMarker + "n");
        } else if (formulaType == FormulaType.UNGROUPED_FREQ) {
            variance = HtmlFormat.bracketList("Variance",  "=", HtmlFormat.sumMarker + "f(x - " + meanSymbol + ")^(2)" + HtmlFormat.highlightMarker + HtmlFormat.sumMarker + "f");
        } else {
            variance = HtmlFormat.bracketList("Variance", "=", HtmlFormat.sumMarker + "f(x - " + meanSymbol + ")^(2)" + HtmlFormat.highlightMarker + HtmlFormat.sumMarker + "f");
        }

        return HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, variance);
    }

    /**
     * All-or-nothing conversion: the first non-numeric entry makes the whole result null, which
     * chartWorkings treats as "use text labels". An empty array returns an empty array.
     */
    public static Double[] parseDoubles(String[] x) {
        int length = x.length;
        Double[] ret = new Double[length];

        // Ensure all values are numeric since they must be a value like 56 or 4.5
        for (int i = 0; i < length; i++) {
            String str = x[i];
            if (!NumberValidator.isNumeric(str)) {
                return null; // One x value is not numeric, so we consider all of them as non-numeric.
            }

            ret[i] = MathUtil.toDouble(x[i]);
        }

        return ret;
    }
}
