package algebra;

import java.util.ArrayList;
import java.util.List;

/**
 * A written line read as "left comparison right", with the questions the graph asks of it.
 */
public class ActionResult {

    public AttemptRecord left;
    public AttemptRecord right;
    private final Comparison comparison;

    public ActionResult(AttemptRecord left, AttemptRecord right, Comparison comparison) {
        this.left = left;
        this.right = right;
        this.comparison = comparison;
    }

    public Comparison getComparison() {
        return comparison;
    }

    /** One side is just x and the other has neither x nor y: x = 3. */
    public boolean isXOnly() {
        AttemptRecord other = getRecord("x");
        return other != null && !other.getVariables().contains("x") && !other.getVariables().contains("y");
    }

    /** One side is just y and the other has no y: y = 2x + 1. */
    public boolean isYOnly() {
        AttemptRecord other = getRecord("y");
        return other != null && !other.getVariables().contains("y");
    }

    /** Both x and y occur: x + y = 4. */
    public boolean isXAndY() {
        List names = getVariableNames();
        return names.contains("x") && names.contains("y");
    }

    /** The side opposite the one that is just the named variable; null when neither is. */
    public AttemptRecord getRecord(String name) {
        if (left.isVariable(name)) return right;
        if (right.isVariable(name)) return left;
        return null;
    }

    public List getVariableNames() {
        List<String> names = new ArrayList<>();
        for (Object o : left.getVariables()) if (!names.contains(o)) names.add((String) o);
        for (Object o : right.getVariables()) if (!names.contains(o)) names.add((String) o);
        return names;
    }

    /** The sign of a comparison; equalSign stands for Equal. */
    public static String formatComparison(Comparison comparison, String equalSign) {
        switch (comparison) {
            case LessThan: return "<";
            case LessThanOrEqual: return "\u2264";
            case GreaterThan: return ">";
            case GreaterThanOrEqual: return "\u2265";
            default: return equalSign;
        }
    }

    @Override
    public String toString() {
        return left + " " + formatComparison(comparison, "=") + " " + right;
    }
}
