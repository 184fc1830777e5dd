package math;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One factor of a Composite: a number, a variable, a bracketed node or a function. It may carry a
 * superscript (its power), a subscript, and IsDivision (it divides rather than multiplies).
 */
public abstract class MathValue implements Cloneable {

    public MathNode Subscript = null;
    public MathNode Superscript = null;
    /** The value stands in the denominator of its composite. */
    public boolean IsDivision = false;

    // region evaluation

    /** The value itself, before its power and division. */
    public abstract double BaseToDouble(Map<String, Double> map);

    public double BaseToDouble() {
        return BaseToDouble(new HashMap<>());
    }

    /** The value with its power applied, and its reciprocal when it divides. */
    public double ToDouble(Map<String, Double> map) {
        double v = BaseToDouble(map);
        if (HasSuperscript()) v = Math.pow(v, Superscript.toDouble(map));
        if (IsDivision) v = 1.0 / v;
        return v;
    }

    public double ToDouble() {
        double v = BaseToDouble();
        if (HasSuperscript()) v = Math.pow(v, Superscript.toDouble());
        if (IsDivision) v = 1.0 / v;
        return v;
    }

    /** True when no free variable is left, so ToDouble gives a number. */
    public boolean IsConvertibleToDouble() {
        return getVariables().isEmpty();
    }
    // endregion

    // region variables

    /** Free variable names, in order of appearance, without repeats. */
    public List<String> getVariables() {
        List<String> out = new ArrayList<>();
        collectVariables(out);
        return out;
    }

    protected void collectVariables(List<String> out) {
        if (HasSuperscript()) MathNode.addAll(out, Superscript.getVariables());
    }

    /**
     * Puts values (numbers, nodes or text) in place of variables. Returns the value that takes
     * this one's place: this, changed in place, or a new value.
     */
    public MathValue SubstituteVariables(Map<String, Object> values) {
        if (HasSuperscript()) Superscript.substitute(values);
        return this;
    }
    // endregion

    // region derivative

    /** Derivative of the value itself, before its power and division. */
    public abstract MathValue BaseDerivative(String variable);

    /**
     * Derivative including the power (power rule, or exponential rule for a variable exponent over
     * a constant base) and the division (reciprocal rule), each by the chain rule.
     */
    public MathValue Derivative(String variable) {
        if (!HasSuperscript() && !IsDivision) {
            return BaseDerivative(variable);
        }
        MathValue base = clone();
        base.Superscript = null;
        base.IsDivision = false;
        MathNode u = new MathNode(base);
        MathNode du = new MathNode(base.BaseDerivative(variable));

        MathNode w = u;
        MathNode dw = du;
        if (HasSuperscript()) {
            MathNode g = Superscript;
            MathValue power = new NodeValue(u.clone());
            power.Superscript = g.clone();
            w = new MathNode(power);
            if (!g.getVariables().contains(variable)) {
                // n u^(n-1) u'
                MathNode lower = g.clone();
                Composite minusOne = new Composite();
                minusOne.operator = "-";
                minusOne.terms.add(new NumberValue(1.0));
                lower.getComposites().add(minusOne);
                MathValue p = new NodeValue(u.clone());
                p.Superscript = lower;
                dw = new MathNode(new NodeValue(g.clone())).multiply(new MathNode(p)).multiply(du);
            } else if (!u.getVariables().contains(variable)) {
                // c^g ln(c) g'
                MathValue p = new NodeValue(u.clone());
                p.Superscript = g.clone();
                dw = new MathNode(p).multiply(new MathNode(new NumberValue(Math.log(u.toDouble()))))
                        .multiply(g.derivative(variable));
            } else {
                // u^g with both varying needs ln u, which the library has no function for.
                dw = new MathNode(new NumberValue(Double.NaN));
            }
        }
        if (IsDivision) {
            // (1/w)' = -w' / w^2
            MathValue square = new NodeValue(w.clone());
            square.Superscript = new MathNode(new NumberValue(2.0));
            square.IsDivision = true;
            Composite c = new Composite();
            c.operator = "-";
            c.terms.add(new NodeValue(dw));
            c.terms.add(square);
            return new NodeValue(new MathNode(c));
        }
        return new NodeValue(dw);
    }
    // endregion

    // region sub/superscript

    public boolean HasSubscript() {
        return Subscript != null;
    }

    public boolean HasSuperscript() {
        return Superscript != null;
    }

    public MathNode getSubscript() {
        return Subscript;
    }

    public MathNode getSuperscript() {
        return Superscript;
    }

    public void setSubscript(MathNode subscript) {
        this.Subscript = subscript;
    }

    public void setSuperscript(MathNode superscript) {
        this.Superscript = superscript;
    }

    public void setDivision(boolean division) {
        this.IsDivision = division;
    }

    public boolean isDivision() {
        return IsDivision;
    }
    // endregion

    // region text

    /** LaTeX of the value itself, without subscript and superscript. */
    public abstract String BaseValueLatex();

    /** Plain text of the value itself, without subscript and superscript. */
    public abstract String BaseValueString();

    /** BaseValueString with numbers written to the given decimals. */
    protected String baseString(int precision) {
        return BaseValueString();
    }

    /** True when the value needs brackets before a power (a bracketed node has its own). */
    protected boolean needsBracketForPower() {
        return false;
    }

    public String ToLatex(int precision) {
        String latex = BaseValueLatex();
        if (needsBracketForPower() && HasSuperscript()) latex = "\\left(" + latex + "\\right)";
        if (HasSubscript()) latex += "_{" + Subscript.toLatex() + "}";
        if (HasSuperscript()) latex += "^{" + Superscript.toLatex() + "}";
        return latex;
    }

    public String toLatex() {
        return ToLatex(MathNode.DEFAULT_PRECISION);
    }

    public String toString(int precision) {
        String s = baseString(precision);
        if (needsBracketForPower() && HasSuperscript()) s = "(" + s + ")";
        if (HasSubscript()) s += "_" + MathNode.group(Subscript, precision);
        if (HasSuperscript()) s += "^" + MathNode.group(Superscript, precision);
        return s;
    }

    @Override
    public String toString() {
        return toString(MathNode.DEFAULT_PRECISION);
    }
    // endregion

    @Override
    public MathValue clone() {
        try {
            MathValue v = (MathValue) super.clone();
            if (Subscript != null) v.Subscript = Subscript.clone();
            if (Superscript != null) v.Superscript = Superscript.clone();
            return v;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
