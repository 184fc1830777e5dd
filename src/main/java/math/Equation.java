package math;

import java.util.List;

import algebra.ActionResult;
import algebra.AttemptRecord;
import algebra.Comparison;

/**
 * A written line read as math: "y = 2x + 1", "a = 3", "x + y < 4", or a lone expression such as
 * "2x + 1" (which the graph reads as y = 2x + 1).
 */
public class Equation {

    private static final String[] SIGNS = {"<=", ">=", "\u2264", "\u2265", "=", "<", ">"};
    private static final Comparison[] RELATIONS = {
            Comparison.LessThanOrEqual, Comparison.GreaterThanOrEqual,
            Comparison.LessThanOrEqual, Comparison.GreaterThanOrEqual,
            Comparison.Equal, Comparison.LessThan, Comparison.GreaterThan};

    private final String text;
    private final boolean lone;
    private final ActionResult result;

    public Equation(String text) {
        this.text = text == null ? "" : text.trim();
        int at = -1, sign = -1;
        for (int k = 0; k < SIGNS.length && at < 0; k++) {
            int i = this.text.indexOf(SIGNS[k]);
            if (i >= 0) {
                at = i;
                sign = k;
            }
        }
        if (at < 0) {
            lone = true;
            result = new ActionResult(new AttemptRecord(this.text), new AttemptRecord("y"), Comparison.Equal);
            return;
        }
        lone = false;
        AttemptRecord left = new AttemptRecord(this.text.substring(0, at));
        AttemptRecord right = new AttemptRecord(this.text.substring(at + SIGNS[sign].length()));
        Comparison relation = RELATIONS[sign];
        // A bare y (or x) on the right is moved to the left, the relation read the other way.
        if ((right.isVariable("y") && !left.isVariable("y")) || (right.isVariable("x") && !left.isVariable("x") && !left.isVariable("y"))) {
            result = new ActionResult(right, left, relation.flip());
        } else {
            result = new ActionResult(left, right, relation);
        }
    }

    public String getText() {
        return text;
    }

    public ActionResult getResult() {
        return result;
    }

    /** Every side reads as an expression. */
    public boolean isValid() {
        return result.left.isValid() && result.right.isValid();
    }

    /** A lone expression with no comparison: a single side. */
    public boolean isSingleVariable() {
        return lone;
    }

    /** A comparison that involves x or y, so the graph can draw it. */
    public boolean isPlottable() {
        if (lone || !isValid()) return false;
        List names = result.getVariableNames();
        return names.contains("x") || names.contains("y");
    }

    /** "name = number", which a slider can vary: a = 3. */
    public boolean isAssignment() {
        return !lone && isValid() && result.getComparison() == Comparison.Equal
                && result.left.getNode().isVariable() && result.right.getNode().isConstant();
    }

    public String toLatex() {
        if (lone) return result.left.toLatex();
        return result.left.toLatex() + " " + latexSign(result.getComparison()) + " " + result.right.toLatex();
    }

    private static String latexSign(Comparison c) {
        switch (c) {
            case LessThan: return "<";
            case LessThanOrEqual: return "\\le";
            case GreaterThan: return ">";
            case GreaterThanOrEqual: return "\\ge";
            default: return "=";
        }
    }

    @Override
    public String toString() {
        return lone ? result.left.toString() : result.toString();
    }
}
