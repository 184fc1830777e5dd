/*
 * Turns a list of text lines into chart workings for three graph modes. solve records the raw
 * lines under the mode in the static inputsByMode map, creates a layout view, cleans the lines
 * without removing inner spaces, and dispatches them. Function and inequality plots go to
 * plotWorkings, slope problems go to slopeWorkings, and any other mode returns null. Both builders
 * parse label assignments and "from ... to ... step ... length" range lines, pass the results to
 * ChartHelper, and wrap the output with the view in a Solution. Each call overwrites the shared
 * static mode.
 */
package algebra;

import android.view.View;

import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class GraphSolver {


    public enum GraphMode {
        NONE, FUNCTION_PLOT, SLOPE, INEQUALITY_PLOT
    }

    public static GraphMode mode = GraphMode.NONE;
    public static Pattern labelPattern = Pattern.compile("(xlabel)|(ylabel)|(title)", Pattern.CASE_INSENSITIVE);
    public static Pattern fromPattern = Pattern.compile("(?<=from)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
    public static Pattern toPattern = Pattern.compile("(?<=to)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
    public static Pattern stepPattern = Pattern.compile("(?<=step)[-]*[\\d]+[\\.]*[\\d]*", Pattern.CASE_INSENSITIVE);
    public static Pattern lengthPattern = Pattern.compile("(?<=length)[\\d]+", Pattern.CASE_INSENSITIVE);
    public static Map inputsByMode = new LinkedHashMap();

    public static void setMode(String str) {
        // valueOf is case-sensitive and throws IllegalArgumentException for a name outside
        // GraphMode.
        mode = GraphMode.valueOf(str);
    }

    /**
     * Lines containing =, > or < are label assignments or relations; every other line is a range
     * spec that produces one series of x values. Range values carry over from one range line to
     * the next, and the last range line decides whether anything is plotted.
     */
    private static Solution plotWorkings(String[] strs, Equation.RelationKind kind, View view) {
        int slen = strs.length;
        int len = 0;
        List<Equation> equations = new ArrayList<>();
        List<Integer> orders = new ArrayList<>();

        List<Double[]> series = new ArrayList<>();
        List<String> variables = new ArrayList<>();
        Map<String, String> labels = new LinkedHashMap<>();
        labels.put("xlabel", "");
        labels.put("ylabel", "");
        labels.put("title", "");
        String yVar = "";
        String xVar = "";
        double from = 0, to = 0;
        double xBegin = 0, xEnd = 0;
        int divisions = 0;
        double step = 0;

        for (int i = 0; i < slen; i++) {
            String str = strs[i];
            if (str.contains("=") || str.contains(">") || str.contains("<")) {
                Matcher labelMatcher = labelPattern.matcher(str);
                // The label check is a case-insensitive search anywhere in the line, and the name
                // is lowercased, so "XLabel = t" fills the "xlabel" slot.
                if (labelMatcher.find()) {
                    // If string is a assignment of one of the above labels
                    String[] parts = str.split(Pattern.quote("="));
                    labels.put(parts[0].toLowerCase().trim(), parts[1].trim());
                } else {
                    str = ExprUtils.removeSpaces(str);
                    Equation equation = new Equation(str);
                    equations.add(equation);
                    // Each relation overwrites the axis guesses: x becomes the first right-hand
                    // variable, and y becomes the first left-hand variable when both sides have
                    // one. The last such relation therefore wins.
                    List<String> rhsVar = equation.right.variables();
                    if (rhsVar.size() > 0) {
                        xVar = rhsVar.get(0);
                    }
                    List<String> lhsVar = equation.left.variables();
                    if (lhsVar.size() > 0 && rhsVar.size() > 0) {
                        yVar = lhsVar.get(0);
                    }
                    if (lhsVar.size() > 0) {
                        variables.add(lhsVar.get(0));
                    }
                }
            } else {
                str = ExprUtils.removeSpaces(str);
                // After spaces are removed, "from -2 to 3 step 0.5" reads through the lookbehind
                // patterns as from -2, to 3 and step 0.5.
                Matcher fromMatch = GraphSolver.fromPattern.matcher(str);
                if (fromMatch.find()) {
                    from = MathUtil.toDouble(fromMatch.group(0));
                }
                Matcher toMatch = GraphSolver.toPattern.matcher(str);
                if (toMatch.find()) {
                    to = MathUtil.toDouble(toMatch.group(0));
                }
                Matcher stepMatch = GraphSolver.stepPattern.matcher(str);
                if (stepMatch.find()) {
                    step = MathUtil.toDouble(stepMatch.group(0));
                }
                Matcher lenMatch = GraphSolver.lengthPattern.matcher(str);
                if (lenMatch.find()) {
                    divisions = MathUtil.toInt(lenMatch.group(0));
                }
                if (divisions == 0 && step == 0) {
                    // This is because we absolutely need a parameter from which to calculate the step
                    divisions = ChartHelper.sampleCount;
                }

                double f = from, t = to;
                if (f > t) {
                    // If from is larger than to, swap them
                    from = t;
                    to = f;
                }
                Double[] data = MathUtil.toDoubleArray(ExprUtils.evenlySpacedValues(from, to, divisions, step));
                // The first series sets the x extent and later series widen it to cover every
                // range. len keeps the length of the last series only.
                if (series.size() == 0) {
                    xBegin = from;
                    xEnd = to;
                } else {
                    xBegin = Math.min(xBegin, from);
                    xEnd = Math.max(xEnd, to);
                }
                len = data.length;

                series.add(data);
            }
        }

        // Returns null when the last range is empty, including when no range line was given and
        // both ends stay 0.
        if (from == to) {
            return null;
        }

        /*
        Working out the variables to use for the x and y axes
         */
        variables = MathUtil.unique(variables);
        Collections.sort(variables);

        if (yVar.equals("")) {
            // With y still unknown, a single left-hand variable becomes y; with several, the
            // second in alphabetical order does. For "y=2" and "x=3" that gives y, and x then
            // falls to the first, x.
            if (variables.size() == 1) {
                yVar = variables.get(0);
            } else if (variables.size() > 1) {
                yVar = variables.get(1); // Select the second alphabet as the dependent variable
            }
        }
        if (xVar.equals("")) {
            if (variables.size() > 1) {
                xVar = variables.get(0);
            } else {
                // With fewer than two variables, x defaults to "x" unless that is already the y
                // variable. In that case it is left empty, which leaves the x label empty too.
                xVar = "x";
                if (yVar.equals("x")) {
                    xVar = "";
                }
            }
        }

        // Labels supplied by the user take precedence; otherwise the axis variables fill them,
        // skipping x when it equals y.
        if (labels.get("xlabel").equals("") && !yVar.equals(xVar)) {
            labels.put("xlabel", xVar);// Use x variable if not set by user
        }
        if (labels.get("ylabel").equals("")) {
            labels.put("ylabel", yVar); // Use y variable if not set by user
        }
        Equation[] eqs = new Equation[equations.size()];
        equations.toArray(eqs);
        List<?> bitmaps = ChartHelper.plotSeries(view, eqs, series, len, xBegin, xEnd, xVar, labels);
        Solution solution = new Solution(bitmaps, "", true, view);
        return solution;

    }

    /**
     * Expects at least two lines: the first is the relation, and the second is a "variable=value"
     * assignment whose value is passed as c and whose variable names the x axis. For "y=x^2" and
     * "x=3", c is 3 and the x label is "x", while the relation's left side names the y axis. Later
     * lines may set labels or a range. buildSlopeWorkings returns a map from which the "workings"
     * plots and the "answer" text are read.
     */
    private static Solution slopeWorkings(String[] strs, View view) {
        String str = ExprUtils.removeSpaces(strs[0]);
        Equation equation = new Equation(str);

        String[] parts = ExprUtils.removeSpaces(strs[1]).split(Pattern.quote("="));
        Double c = MathUtil.toDouble(parts[1]);
        Map<String, String> labels = new LinkedHashMap<>();
        labels.put("xlabel", parts[0]);
        labels.put("ylabel", equation.left.toString());
        labels.put("title", "");
        double from = 0, to = 0;
        int divisions = 0;
        double step = 0;

        int slen = strs.length;
        if (slen > 2) {
            for (int i = 2; i < slen; i++) {
                String str2 = strs[i];
                Matcher labelMatcher = labelPattern.matcher(str2);
                if (labelMatcher.find()) {
                    // If string is a assignment of one of the above labels
                    String[] parts2 = str2.split(Pattern.quote("="));
                    labels.put(parts2[0].toLowerCase().trim(), parts2[1].trim());
                } else {
                    str2 = ExprUtils.removeSpaces(str2);

                    Matcher fromMatch = GraphSolver.fromPattern.matcher(str2);
                    if (fromMatch.find()) {
                        from = MathUtil.toDouble(fromMatch.group(0));
                    }
                    Matcher toMatch = GraphSolver.toPattern.matcher(str2);
                    if (toMatch.find()) {
                        to = MathUtil.toDouble(toMatch.group(0));
                    }
                    Matcher stepMatch = GraphSolver.stepPattern.matcher(str2);
                    if (stepMatch.find()) {
                        step = MathUtil.toDouble(stepMatch.group(0));
                    }
                    Matcher lenMatch = GraphSolver.lengthPattern.matcher(str2);
                    if (lenMatch.find()) {
                        divisions = MathUtil.toInt(lenMatch.group(0));
                    }
                }
            }
        } else {
            from = 0;
            to = 0;
        }

        Map<String, Object> solution = ChartHelper.buildSlopeWorkings(view, equation, c, labels, from, to, divisions, step);
        List<Object> plots = (List<Object>) solution.get("workings");
        String answer = solution.get("answer").toString();

        Solution solution2 = new Solution(plots, answer, true, view);
        return solution2;
    }

    public static algebra.Solution solve(String mode, String[] inputs) {
        setMode(mode);
        View view = MathSolver.createLayout();

        GraphSolver.inputsByMode.put(GraphSolver.mode, inputs);

        // Inner spaces survive cleaning, so label values such as titles keep them; relation and
        // range lines lose theirs later.
        inputs = ExprUtils.cleanInputs(inputs, false);
        int len = inputs.length;

        if (GraphSolver.mode == GraphSolver.GraphMode.FUNCTION_PLOT) {
            return GraphSolver.plotWorkings(inputs, Equation.RelationKind.EQUATION, view);
        } else if (GraphSolver.mode == GraphSolver.GraphMode.SLOPE) {
            return GraphSolver.slopeWorkings(inputs, view);
        } else if (GraphSolver.mode == GraphSolver.GraphMode.INEQUALITY_PLOT) {
            return GraphSolver.plotWorkings(inputs, Equation.RelationKind.INEQUALITY, view);
        }
        return null;
    }
   
}
