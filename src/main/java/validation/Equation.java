package validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the text of an input field: whether it is required, whether it must be a number, and the
 * rules (Constants) a number must keep.
 */
public class Equation {

    private final String name;
    private final boolean required;
    private final boolean numeric;
    private final List<Constants> rules = new ArrayList<>();

    public Equation(String name, boolean required, boolean numeric) {
        this.name = name;
        this.required = required;
        this.numeric = numeric;
    }

    public void add(Constants rule) {
        rules.add(rule);
    }

    /** True when the text is a number that keeps every rule. */
    public boolean isNumber(String text) {
        if (text == null) return false;
        double v;
        try {
            v = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (Double.isNaN(v) || Double.isInfinite(v)) return false;
        for (Constants rule : rules) {
            if (!rule.accepts(v)) return false;
        }
        return true;
    }
}
