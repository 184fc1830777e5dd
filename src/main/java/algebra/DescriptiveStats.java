/*
 * Computes grouped-frequency statistics (mean, median, mode, range, variance, standard deviation,
 * mean absolute deviation and coefficient of variation) from separator-delimited interval and
 * frequency text. Each statistic returns a number and also builds formatted working lines: a
 * formula, a working table, an expression and a result. loadData, which the constructor calls,
 * turns the text into ClassInterval rows sorted by midpoint and keeps values aligned with them, so
 * it must run before any statistic. Each get method calls its compute method, whose working
 * reaches the shared steps list only when includeStart is true. Statistics that build on others
 * call those getters, so the mean's working lands in steps before the variance's, and the
 * variance's before the standard deviation's.
 */
package algebra;

import A2.StatsStrings;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import app.helpers.MathUtil;

/**
 * Holds one grouped data set: every statistic reads rows, which stays in ascending midpoint order
 * once loaded, and median and mode also read values, whose entries match rows index for index.
 */
public class DescriptiveStats {
    /**
     * Static, so a single setting chooses the formula text variant that StatsStrings returns for
     * every instance.
     */
    public static StatsStrings.FormulaType displayMode = StatsStrings.FormulaType.GROUPED;

    public List rows = new ArrayList();
    /**
     * Frequencies parsed from text, then rewritten by initRows in sorted row order; the median
     * total and the mode's index search read this list rather than rows.
     */
    public List values = new ArrayList();
    public List labels = new ArrayList();
    /**
     * Every loop runs to this count instead of rows.size(), so it must equal the number of rows
     * built from the interval text.
     */
    public int rowCount = 0;
    public int labelCount = 0;
    /**
     * Working lines shared by all compute methods; it keeps growing across calls until a method is
     * given reset true.
     */
    public List steps = new ArrayList();
    public Map extraTables = new LinkedHashMap();
    public Map outputTables = new LinkedHashMap();

    /**
     * Passes empty label text, so labels fall back to StatsStrings.indexLabels.
     */
    public DescriptiveStats(String intervalText, String frequencyText) {
        loadData(intervalText, frequencyText, "");
    }

    /**
     * Pairs each interval text with the frequency at the same index, so values needs at least
     * rowCount entries or values.get throws.
     */
    private void initRows(String[] labelsArray) {
        for (int i = 0; i < rowCount; i++) {
            rows.add(new ClassInterval(labelsArray[i], MathUtil.toInt(values.get(i))));
        }
        rows = StatsStrings.sortByMidpoint(rows);
        // Sorting can reorder rows, so values is rewritten from them; without this, computeMode
        // would take its index from the old order and read the wrong row.
        for (int i = 0; i < rowCount; i++) {
            values.set(i, MathUtil.formatValue(((ClassInterval) rows.get(i)).frequency));
        }
    }

    /**
     * Each get method is shorthand for its compute method with reset false and includeStart true,
     * so it always appends its working to steps.
     */
    public Double getCoefficientOfVariation() { return computeCoefficientOfVariation(false, true); }
    /**
     * Divides the standard deviation by the mean, both already rounded, without rounding the
     * quotient; a standard deviation of 5 and a mean of 10 give 0.5.
     */
    public Double computeCoefficientOfVariation(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();
        if (includeStart) steps.add(StatsStrings.cvFormulaFor(displayMode));

        // The getter records its own working, and through it the variance and mean working, even
        // when includeStart here is false.
        double standardDeviation = getStandardDeviation();
        // includeStart false recomputes the mean without appending a second copy of its working.
        double mean = computeMean(false, false);
        double cv = standardDeviation / mean;

        String[] mainLines = {HtmlFormat.bracketList("CV", "=", standardDeviation + HtmlFormat.highlightMarker + mean)};

        result.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, mainLines));
        result.add("CV = " + cv);

        // The CV formula line was added before the nested calls ran, so it precedes their working,
        // and these lines follow it.
        if (includeStart) steps.addAll(result);
        return cv;
    }

    public Double getMeanAbsoluteDeviation() { return computeMeanAbsoluteDeviation(false, true); }
    /**
     * MAD = sum of f * |midpoint - mean| / sum of f, rounded to StatsStrings.decimalPlaces. For
     * example, midpoints 5 and 15, each with frequency 2, give a mean of 10 and 20 / 4 = 5.
     */
    public Double computeMeanAbsoluteDeviation(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();
        if (includeStart) steps.add(StatsStrings.madFormulaFor(displayMode));
        // getMean appends the mean's working right after the MAD formula line and ahead of this
        // method's table.
        double mean = getMean();

        String meanStr = StatsStrings.meanSymbol;
        // Column header built by filling two HtmlFormat placeholders around "x - " plus the mean
        // symbol; with an f in front it also heads the product column.
        String xMinusMean = HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("x - " + StatsStrings.meanSymbol, HtmlFormat.semicolonMarkup), HtmlFormat.tildeMarkup);
        String absDevStr = "f" + xMinusMean;

        Map workingTable = new LinkedHashMap();
        List intervals = new ArrayList();
        List freqs = new ArrayList();
        List midPoints = new ArrayList();
        List xMinusMeans = new ArrayList();
        List absDevs = new ArrayList();
        List fAbsDevs = new ArrayList();

        double sumFreq = 0d;
        double sumFAbsDev = 0d;

        for (int i = 0; i < rowCount; i++) {
            ClassInterval interval = (ClassInterval) rows.get(i);
            double deviation = interval.midpoint - mean;
            double absDev = Math.abs(deviation);
            double fVal = interval.frequency;
            double fAbsDev = fVal * absDev;

            sumFreq += fVal;
            sumFAbsDev += fAbsDev;
            intervals.add(interval.toString());
            freqs.add("" + fVal);
            midPoints.add(interval.midpointWorking());
            xMinusMeans.add("x-" + mean + " = " + deviation);
            absDevs.add("" + absDev);
            fAbsDevs.add(fVal + "*" + absDev + " = " + fAbsDev);
        }

        // Totals row: blank entries under columns without a sum keep every column at rowCount plus
        // one entries.
        intervals.add("");
        freqs.add(StatsStrings.sumFText(sumFreq));
        midPoints.add("");
        xMinusMeans.add("");
        absDevs.add("");
        fAbsDevs.add(StatsStrings.sumAbsDeviationText(sumFAbsDev));
        // LinkedHashMap keeps insertion order, which fixes the column order of the rendered table.
        workingTable.put(ClassInterval.intervalLabel, intervals);
        workingTable.put(ClassInterval.frequencyLabel, freqs);
        workingTable.put(ClassInterval.centreLabel, midPoints);
        workingTable.put("x-" + meanStr, xMinusMeans);
        workingTable.put(xMinusMean, absDevs);
        workingTable.put(absDevStr, fAbsDevs);
        result.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(workingTable));


        Double MAD = MathUtil.round(sumFAbsDev / sumFreq, StatsStrings.decimalPlaces);

        // The displayed fraction uses the unrounded sums, while the returned MAD is the rounded
        // quotient.
        String[] mainLines = {HtmlFormat.bracketList("MAD", "=", sumFAbsDev + HtmlFormat.highlightMarker + sumFreq)};

        result.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, mainLines));
        result.add("MAD = " + MAD);

        if (includeStart) steps.addAll(result);
        return MAD;
    }

    public Double getMean() { return computeMean(false, true); }
    /**
     * Mean of grouped data, sum of f times midpoint over sum of f, using each row's precomputed
     * frequencyTimesMidpoint; midpoints 5 and 15 with frequencies 2 and 3 give (10 + 45) / 5 = 11.
     */
    public Double computeMean(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();

        // Unlike the other methods, the formula goes into the local result, so it reaches steps
        // only together with the rest of the working.
        result.add(StatsStrings.meanFormulaFor(displayMode));

        String meanStr = StatsStrings.meanSymbol;

        double sumFVal = 0d;
        double sumFxVal = 0d;

        Map workingTable = new LinkedHashMap();
        List intervals = new ArrayList();
        List freqs = new ArrayList();
        List midPoints = new ArrayList();
        List fxValues = new ArrayList();

        for (int i = 0; i < rowCount; i++) {
            ClassInterval interval = (ClassInterval) rows.get(i);
            double midPoint = interval.midpoint;
            double fVal = interval.frequency;
            double fxVal = interval.frequencyTimesMidpoint;

            sumFVal += fVal;
            sumFxVal += fxVal;

            intervals.add(interval.toString());
            freqs.add("" + fVal);
            midPoints.add(interval.midpointWorking());
            fxValues.add(interval.fxWorking());
        }

        intervals.add("");
        freqs.add(StatsStrings.sumFText(sumFVal));
        midPoints.add("");
        fxValues.add(StatsStrings.sumFxText(sumFxVal));

        workingTable.put(ClassInterval.intervalLabel, intervals);
        workingTable.put(ClassInterval.frequencyLabel, freqs);
        workingTable.put(ClassInterval.centreLabel, midPoints);
        workingTable.put(ClassInterval.fxLabel, fxValues);
        result.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(workingTable));


        // Rounded here, so variance, MAD and CV all work from the rounded mean.
        Double mean = MathUtil.round(sumFxVal / sumFVal, StatsStrings.decimalPlaces);

        String[] mainLines = {HtmlFormat.bracketList(meanStr, "=", sumFxVal + HtmlFormat.highlightMarker + sumFVal)};

        result.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, mainLines));
        result.add(meanStr + " = " + mean);

        // With includeStart false, as computeCoefficientOfVariation calls it, the working is built
        // and dropped and only the value is returned.
        if (includeStart) steps.addAll(result);
        return mean;
    }

    public Double getMedian() { return computeMedian(false, true); }
    /**
     * Grouped median L + (N/2 - CF) * h / f, where the chosen class is the first whose cumulative
     * frequency reaches ceil(N/2); frequencies 3, 5 and 2 give N = 10, position 5 and cumulative 3
     * then 8, so the second class wins with CF = 3, f = 5 and result L + 0.4h.
     */
    public Double computeMedian(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();

        result.add(StatsStrings.medianFormula(displayMode));

        // The total is read from values, which initRows keeps equal to the row frequencies.
        double medianPos = Math.ceil(MathUtil.sumOf(values) / 2.0);
        boolean found = false;
        // Every class is taken to have the first row's width as h.
        Double sum = 0.0, modalValue = 0.0, lowerBoundValue = 0.0, sumBeforeModalVal = 0.0, intervalSpacing = ((ClassInterval) rows.get(0)).width;

        Map workingTable = new LinkedHashMap();
        List intervals = new ArrayList();
        List freqs = new ArrayList();
        List boundaries = new ArrayList();
        List sums = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            ClassInterval interval = (ClassInterval) rows.get(i);
            double midPoint = interval.midpoint;
            double currentFreq = interval.frequency;
            sum += currentFreq;
            boolean isModalClass = false;
            if (!found && sum >= medianPos) { // first class whose cumulative frequency reaches half the total
                isModalClass = true;
                found = true;
                lowerBoundValue = interval.lowerBoundary;
                modalValue = currentFreq;
                // Cumulative frequency of the classes before the chosen one.
                sumBeforeModalVal = sum - currentFreq;
            }

            // Only the chosen class gets its interval, boundaries, frequency and cumulative
            // entries wrapped in HtmlFormat.purpleText.
            String intervalStr = interval.toString();
            if (isModalClass)
                intervalStr = HtmlFormat.fillPlaceholder(intervalStr, HtmlFormat.purpleText);
            intervals.add(intervalStr);

            String boundaryStr = interval.boundaries();
            if (isModalClass)
                boundaryStr = HtmlFormat.fillPlaceholder(boundaryStr, HtmlFormat.purpleText);
            boundaries.add(boundaryStr);

            String freqStr = currentFreq + "";
            String sumStr = sum + "";
            if (isModalClass) {
                freqStr = HtmlFormat.fillPlaceholder(freqStr, HtmlFormat.purpleText);
                sumStr = HtmlFormat.fillPlaceholder(sum, HtmlFormat.purpleText);
            }
            freqs.add(freqStr);
            sums.add(sumStr);
        }

        // After the loop sum holds the full total N, used in both the totals row and the formula.
        intervals.add("");
        boundaries.add("");
        freqs.add(StatsStrings.sumFText(sum));
        sums.add("");
        workingTable.put(ClassInterval.intervalLabel, intervals);
        workingTable.put(ClassInterval.boundaryLabel, boundaries);
        workingTable.put(ClassInterval.frequencyLabel, freqs);
        workingTable.put(ClassInterval.cumulativeLabel, sums);

        // The returned value comes from this formula and is not rounded; the Expression below only
        // produces the displayed steps.
        Double median = lowerBoundValue + (.5 * sum - sumBeforeModalVal) * intervalSpacing / modalValue;

        result.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(workingTable));
        // The same formula as text, so Expression can record its evaluation steps, which
        // EquationSolver prefixes with Median and an equals sign.
        String expressionStr = lowerBoundValue + "+(0.5*" + sum + "-" + sumBeforeModalVal + ")*" + intervalSpacing + "/" + modalValue;
        Expression expr = new Expression(expressionStr, true);
        expr.evaluateWith(null);
        EquationSolver.addStepsWithOperator(result, "Median", expr.context.steps, "=");

        if (includeStart) steps.addAll(result);
        return median;
    }

    public Double getMode() { return computeMode(false, true); }
    /**
     * Grouped mode that takes the first row with the largest frequency as the modal class;
     * frequencies 4, 10 and 6 with L = 20 and width 10 give 20 + 6 / (4 + 6) * 10 = 26.
     */
    public Double computeMode(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();

        result.add(StatsStrings.modeFormula(displayMode));

        // indexOf returns the first match, so among tied highest frequencies the lowest-midpoint
        // row wins; the index is valid for rows only because initRows reordered values.
        Double modeFreq = (Double) MathUtil.maxOf(values);
        int modalIndex = values.indexOf(modeFreq);
        double modeSpacing = ((ClassInterval) rows.get(0)).width;
        // freqBefore and freqAfter stay 0 when the modal class is the first or last row.
        double modalLowerBoundary = 0d, freqBefore = 0d, freqAfter = 0d, previousFreq = 0d;

        Map workingTable = new LinkedHashMap();
        List intervals = new ArrayList();
        List freqs = new ArrayList();
        List boundaries = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            ClassInterval interval = (ClassInterval) rows.get(i);
            double midPoint = interval.midpoint;
            double currentFreq = interval.frequency;
            if (i == modalIndex) {
                modalLowerBoundary = interval.lowerBoundary;
                freqBefore = previousFreq;
            }

            String intervalStr = interval.toString();
            if (i == modalIndex)
                intervalStr = HtmlFormat.fillPlaceholder(intervalStr, HtmlFormat.purpleText);
            intervals.add(intervalStr);

            String boundaryStr = interval.boundaries();
            if (i == modalIndex)
                boundaryStr = HtmlFormat.fillPlaceholder(boundaryStr, HtmlFormat.purpleText);
            boundaries.add(boundaryStr);

            String freqStr = currentFreq + "";
            if (i == modalIndex)
                freqStr = HtmlFormat.fillPlaceholder(freqStr, HtmlFormat.purpleText);
            freqs.add(freqStr);
            // The row right after the modal class gives freqAfter, and previousFreq carries each
            // frequency forward to become the next row's freqBefore.
            if (i == modalIndex + 1) {
                freqAfter = currentFreq;
            }
            previousFreq = currentFreq;
        }

        intervals.add("");
        boundaries.add("");
        freqs.add("");
        workingTable.put(ClassInterval.intervalLabel, intervals);
        workingTable.put(ClassInterval.boundaryLabel, boundaries);
        workingTable.put(ClassInterval.frequencyLabel, freqs);

        // mode = L + f_after / (f_before + f_after) * width
        Double mode = modalLowerBoundary + freqAfter / (freqBefore + freqAfter) * modeSpacing;

        result.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(workingTable));
        // Shows L plus f_after over (f_before + f_after), then the width, matching the value
        // computed above.
        String[] mainLines = {HtmlFormat.bracketList("Mode", "=", "" + modalLowerBoundary, "+", freqAfter + HtmlFormat.highlightMarker + freqBefore + "+" + freqAfter, "" + modeSpacing)};
        result.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, mainLines));
        // Expression text for the step-by-step display; mode is already computed and is not
        // rounded.
        String expressionStr = modalLowerBoundary + "+" + freqAfter + "*" + modeSpacing + "/(" + freqBefore + "+" + freqAfter + ")";
        Expression expr = new Expression(expressionStr, true);
        expr.evaluateWith(null);
        EquationSolver.addStepsWithOperator(result, "Mode", expr.context.steps, "=");

        if (includeStart) steps.addAll(result);
        return mode;
    }

    public Double getRange() { return computeRange(false, true); }
    /**
     * Range of class midpoints rather than boundaries, the last sorted row's midpoint minus the
     * first's; midpoints 5, 15 and 25 give 20.
     */
    public Double computeRange(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();

        if (reset) {
            steps.clear();
        }

        Double mRange, min = 0d, max = 0d;

        Map workingTable = new LinkedHashMap();
        List intervals = new ArrayList();
        List midPoints = new ArrayList();
        for (int i = 0; i < rowCount; i++) {
            ClassInterval interval = (ClassInterval) rows.get(i);
            double mp = interval.midpoint;
            // rows is sorted by midpoint, so the first and last rows hold the smallest and largest
            // midpoints.
            if (i == 0) {
                min = mp;
            }
            if (i == rowCount - 1) {
                max = mp;
            }

            String intervalStr = interval.toString();
            intervals.add(intervalStr);
            midPoints.add(interval.midpointWorking());
        }

        intervals.add("");
        midPoints.add("");

        workingTable.put(ClassInterval.intervalLabel, intervals);
        workingTable.put(ClassInterval.centreLabel, midPoints);

        mRange = max - min;

        result.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(workingTable));

        // Writes its formula text directly instead of taking a StatsStrings formula, so
        // displayMode has no effect here.
        result.add("Range = maximum x - minimum x");
        result.add(MathUtil.format("Range = {0} - {1}", max, min));
        result.add("Range = " + mRange);

        if (includeStart) steps.addAll(result);
        return mRange;
    }

    /**
     * Replaces values, labels and their counts from the text; initRows adds to rows without
     * clearing it, so rows is expected to be empty, as it is after construction.
     */
    public void loadData(String intervalTxt, String freqTxt, String labelsTxt) {
        // Pattern.quote makes the separator match literally even if it contains regex characters.
        String[] intervals = intervalTxt.split(Pattern.quote(StatsStrings.separator));

        values = MathUtil.toList(MathUtil.parseDoubles(freqTxt.split(Pattern.quote(StatsStrings.separator))));

        // The row count comes from the interval text alone; initRows ignores any extra
        // frequencies.
        rowCount = intervals.length;
        initRows(intervals);

        // Empty label text yields StatsStrings.indexLabels for rowCount rows.
        if (!labelsTxt.equals("")) {
            labels = MathUtil.toList(labelsTxt.split(StatsStrings.separator));
        } else {
            labels = StatsStrings.indexLabels(rowCount);
        }
        labelCount = labels.size();
    }

    public Double getStandardDeviation() { return computeStandardDeviation(false, true); }
    /**
     * Square root of the rounded variance, rounded again to StatsStrings.decimalPlaces; a variance
     * of 25 gives 5.
     */
    public Double computeStandardDeviation(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();

        // The formula line goes in before getVariance runs, so steps show it ahead of the mean and
        // variance working.
        if (includeStart) steps.add(StatsStrings.sdFormulaFor(displayMode));
        double var = getVariance();
        Double mSD = MathUtil.round(Math.sqrt(var), StatsStrings.decimalPlaces);

        result.add("Standard Deviation = sqr(Variance) = sqr(" + var + ")");
        result.add("Standard Deviation = " + mSD);

        if (includeStart) steps.addAll(result);
        return mSD;
    }

    public Double getVariance() { return computeVariance(false, true); }
    /**
     * Population variance, sum of f times (midpoint - mean) squared over sum of f; midpoints 5 and
     * 15, each with frequency 2, give mean 10, squares of 25 each and 100 / 4 = 25.
     */
    public Double computeVariance(boolean reset, boolean includeStart) {
        List result = new ArrayList();
        if (reset) steps.clear();

        if (includeStart) steps.add(StatsStrings.varianceFormulaFor(displayMode));
        // Uses the rounded mean, so every deviation carries its rounding.
        double mean = getMean();
        int decimals = StatsStrings.decimalPlaces;

        double sigma_f_x_minus_u_2 = 0d;
        double sum_f = 0d;

        String xMinusMean = "(x - " + StatsStrings.meanSymbol + ")^(2)";

        Map workingTable = new LinkedHashMap();
        List intervals = new ArrayList();
        List freqs = new ArrayList();
        List midPoints = new ArrayList();
        List xMinusMeans = new ArrayList();
        List varianceVals = new ArrayList();
        List fVariances = new ArrayList();

        for (int i = 0; i < rowCount; i++) {
            ClassInterval interval = (ClassInterval) rows.get(i);
            double midPoint = interval.midpoint;
            double variance = Math.pow(midPoint - mean, 2.0);
            double fVal = interval.frequency;
            double fVariance = fVal * variance;

            sum_f += fVal;

            intervals.add(interval.toString());
            freqs.add("" + fVal);
            midPoints.add(interval.midpointWorking());

            sigma_f_x_minus_u_2 += fVariance;
            xMinusMeans.add("x-" + mean + " = " + (midPoint - mean));
            varianceVals.add("" + variance);
            fVariances.add(fVal + "*" + variance + " = " + fVariance);
        }

        // Totals row with sum of f and sum of f times squared deviation; blank entries keep the
        // other columns the same length.
        intervals.add("");
        freqs.add(StatsStrings.sumFText(sum_f));
        midPoints.add("");
        xMinusMeans.add("");
        varianceVals.add("");
        fVariances.add(StatsStrings.sumSquaredDeviationText(sigma_f_x_minus_u_2));
        workingTable.put(ClassInterval.intervalLabel, intervals);
        workingTable.put(ClassInterval.frequencyLabel, freqs);
        workingTable.put(ClassInterval.centreLabel, midPoints);
        workingTable.put("x-" + StatsStrings.meanSymbol, xMinusMeans);
        workingTable.put(xMinusMean, varianceVals);
        workingTable.put("f" + xMinusMean, fVariances);
        result.add(HtmlFormat.tableLead + HtmlFormat.centeredTable(workingTable));


        // Rounded to StatsStrings.decimalPlaces, while the display below shows the unrounded sums.
        Double var = MathUtil.round(sigma_f_x_minus_u_2 / sum_f, StatsStrings.decimalPlaces);

        String[] mainLines = {HtmlFormat.bracketList("Variance", "=", sigma_f_x_minus_u_2 + HtmlFormat.highlightMarker + sum_f)};

        result.add(HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, mainLines));
        result.add("Variance = " + var);

        if (includeStart) steps.addAll(result);
        return var;
    }
}
