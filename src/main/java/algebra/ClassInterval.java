/*
 * Turns one grouped-frequency class written as a range such as "10-19", plus its frequency, into
 * the values a frequency-table row shows: the centre, the boundaries, the width and f times x. The
 * static strings hold the heading text for those values. The working methods render the centre and
 * fx calculations as display text.
 */
package algebra;

import app.helpers.MathUtil;

import java.util.regex.Pattern;

public class ClassInterval {

    public double lowerLimit = 0;
    public double upperLimit = 0;
    public double midpoint = 0;
    public double width = 0;
    public double lowerBoundary = 0;
    public double upperBoundary = 0;
    public int frequency = 0;
    public double frequencyTimesMidpoint = 0;
    public static String centreLabel = "Class Centre " + HtmlFormat.lineBreak + " (x)";
    public static String boundaryLabel = "Class Boundary";
    public static String intervalLabel = "Class Interval";
    public static String frequencyLabel = "Frequency " + HtmlFormat.lineBreak + " (f)";
    public static String cumulativeLabel = "Cummulative Frequency";
    public static String fxLabel = "fx";
    private static String rangeSeparator = "-";

    /**
     * All derived fields are fixed here from the two limits. For "10-19" with frequency 4 the
     * centre is 14.5, fx is 58, the boundaries are 9.5 and 19.5, and the width is 10.
     */
    public ClassInterval(String range, int freq) {
        // Only the first "-" that follows a digit splits, so a negative limit keeps its sign.
        String[] parts = range.split("(?<=[0-9.])\\s*" + Pattern.quote(rangeSeparator), 2);
        lowerLimit = MathUtil.toDouble(parts[0]);
        upperLimit = MathUtil.toDouble(parts[1]);
        midpoint = (lowerLimit + upperLimit) / 2.0;
        frequency = freq;
        frequencyTimesMidpoint = freq * midpoint;
        lowerBoundary = lowerLimit - 0.5;
        upperBoundary = upperLimit + 0.5;
        width = upperBoundary - lowerBoundary;
    }

    public String fxWorking() {
        return frequency + ExprUtils.times + midpoint + " = " + frequencyTimesMidpoint;
    }

    public String midpointWorking() {
        // Sets out the sum of the limits with the highlight marker before the 2, followed by the
        // computed centre.
        String[] part = {HtmlFormat.bracketList(lowerLimit + " + " + upperLimit + HtmlFormat.highlightMarker + "2", "=", "" + midpoint)};
        return HtmlFormat.wrapArray(HtmlFormat.FormatType.EXPRESSION, part);
    }

    public String boundaries() {
        return lowerBoundary + "-" + upperBoundary;
    }

    @Override
    public String toString() {
        return lowerLimit + rangeSeparator + upperLimit;
    }
}
