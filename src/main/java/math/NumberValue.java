/*
 * A constant factor: it evaluates to value whatever the variables, and its derivative is always 0.
 * Negative values are bracketed in plain text and under a power.
 */
package math;

import java.util.Map;

/**
 * A number.
 */
public class NumberValue extends MathValue {

    public double value;

    public NumberValue(double value) {
        this.value = value;
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        return value;
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        return new NumberValue(0.0);
    }

    @Override
    protected boolean needsBracketForPower() {
        // A power on a negative base needs brackets so the sign stays inside the base, for example
        // value -2.
        return value < 0;
    }

    @Override
    public String BaseValueLatex() {
        return LatexUtil.number(value, MathNode.DEFAULT_PRECISION);
    }

    @Override
    public String BaseValueString() {
        return baseString(MathNode.DEFAULT_PRECISION);
    }

    @Override
    protected String baseString(int precision) {
        String s = LatexUtil.number(value, precision);
        // For value -3 the formatted number is wrapped as "(" + s + ")". The LaTeX form above is
        // never bracketed.
        return value < 0 ? "(" + s + ")" : s;
    }
}
