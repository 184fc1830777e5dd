package math;

import java.util.List;
import java.util.Map;

/**
 * A variable (a letter, optionally with a subscript such as x_1) or one of the constants pi and e.
 * The class also holds the angle mode the trigonometric functions read.
 */
public class Atom extends MathValue {

    public enum AngleMode {
        DEGREE,
        RADIAN
    }

    public static AngleMode defaultAngleMode = AngleMode.RADIAN;
    public static AngleMode angleMode = defaultAngleMode;

    public static void setAngleMode(AngleMode mode) {
        angleMode = mode;
    }

    public static AngleMode getAngleMode() {
        return angleMode;
    }

    public String name;

    public Atom(String name) {
        this.name = name;
    }

    /** The name a value is looked up by: the letter, and its subscript when it has one. */
    public String key() {
        if (HasSubscript()) return name + "_" + Subscript.toString();
        return name;
    }

    public boolean isConstant() {
        return name.equals("pi") || name.equals("e");
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        Double v = map == null ? null : map.get(key());
        if (v != null) return v;
        if (name.equals("pi")) return Math.PI;
        if (name.equals("e")) return Math.E;
        return Double.NaN;
    }

    @Override
    protected void collectVariables(List<String> out) {
        if (!isConstant() && !out.contains(key())) out.add(key());
        super.collectVariables(out);
    }

    @Override
    public MathValue SubstituteVariables(Map<String, Object> values) {
        super.SubstituteVariables(values);
        Object o = values.get(key());
        if (o == null) return this;
        MathValue rep;
        if (o instanceof Number) {
            rep = new NumberValue(((Number) o).doubleValue());
        } else if (o instanceof MathNode) {
            rep = new NodeValue(((MathNode) o).clone());
        } else if (o instanceof MathValue) {
            rep = new NodeValue(new MathNode(((MathValue) o).clone()));
        } else {
            rep = new NodeValue(new MathNode(o.toString()));
        }
        rep.Superscript = Superscript;
        rep.IsDivision = IsDivision;
        return rep;
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        return new NumberValue(key().equals(variable) ? 1.0 : 0.0);
    }

    @Override
    public String BaseValueLatex() {
        if (name.equals("pi")) return "\\pi";
        return name;
    }

    @Override
    public String BaseValueString() {
        return name;
    }
}
