package algebra;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import math.MathNode;

/**
 * One side of a written line: its text and, when the text reads as an expression, its parsed node.
 */
public class AttemptRecord {

    private final String text;
    private final MathNode node;

    public AttemptRecord(String text) {
        this.text = text == null ? "" : text.trim();
        MathNode n;
        try {
            n = new MathNode(this.text);
        } catch (RuntimeException e) {
            n = null;
        }
        this.node = n;
    }

    public boolean isValid() {
        return node != null;
    }

    public MathNode getNode() {
        return node;
    }

    public List getVariables() {
        return node == null ? new ArrayList<String>() : node.getVariables();
    }

    /** The value with the variables' values from the map; NaN when one is missing. */
    public double evaluate(Map variables) {
        if (node == null) return Double.NaN;
        Map<String, Double> values = new HashMap<>();
        for (Object k : variables.keySet()) {
            Object v = variables.get(k);
            if (v instanceof Number) values.put(k.toString(), ((Number) v).doubleValue());
        }
        return node.toDouble(values);
    }

    /** The value without variables. */
    public double getValue() {
        return node == null ? Double.NaN : node.toDouble();
    }

    /** True when the side is just the named variable. */
    public boolean isVariable(String name) {
        return node != null && node.isVariable() && node.toString().equals(name);
    }

    public String toLatex() {
        return node == null ? text : node.toLatex();
    }

    @Override
    public String toString() {
        return node == null ? text : node.toString();
    }
}
