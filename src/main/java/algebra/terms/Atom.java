package algebra.terms;

import algebra.Expression;
import algebra.Polynomial;

import java.util.List;
import java.util.Map;

/**
 * A function factor of a Polynomial: a name applied to one argument expression, such as sin(x) or
 * sqr(8). The angle mode is shared by every trigonometric factor.
 */
public abstract class Atom {

    public static enum AngleMode {
        DEGREE, RADIAN
    }

    public static AngleMode defaultAngleMode = AngleMode.RADIAN;
    public static AngleMode angleMode = defaultAngleMode;

    public Expression expression;

    protected Atom(Expression expression) {
        this.expression = expression;
    }

    public static void setAngleMode(AngleMode mode) {
        angleMode = mode;
    }

    /**
     * The name written before the bracket, such as "sin".
     */
    public abstract String name();

    /**
     * The function applied to the value of the argument.
     */
    protected abstract double apply(double value);

    /**
     * The derivative of the function at its argument u, written with u in the text "{0}", for
     * example "cos({0})" for sin. It is multiplied by the derivative of u.
     */
    protected abstract String derivativeFormat();

    /**
     * The value of the function with the unknowns replaced by the map's values. The argument is
     * evaluated in place, as every factor is when its polynomial is evaluated.
     */
    public double evaluate(Map unknowns) {
        double value = expression.evaluateWith(unknowns);
        return apply(value);
    }

    /**
     * Derivative of this factor with respect to variable by the chain rule: f'(u) * du. The steps
     * of differentiating u go into workings.
     */
    public Expression toExpression(String variable, List workings) {
        Expression inner = expression.clone();
        String u = expression.toStringBracketed();
        String outer = derivativeFormat().replace("{0}", expression.toString()).replace("{u}", u);
        if (!expression.containsFactor(variable)) {
            workings.add("0");
            return new Expression("0", false);
        }
        workings.addAll(inner.splitByVariable(variable));
        String du = inner.toStringBracketed();
        String text;
        if (inner.isSingleSimpleTerm()) {
            text = outer;
        } else {
            text = "(" + outer + ")*" + du;
        }
        workings.add(text);
        return new Expression(text, false);
    }

    public void roundNumbers(int scale) {
        expression.roundNumbers(scale);
    }

    /**
     * Only square roots simplify to a product; every other function gives null.
     */
    public Polynomial simplifyRoot() {
        return null;
    }

    public void substitute(Map unknowns) {
        expression.substituteAll(unknowns);
    }

    public void substituteVariable(Map map, String variable) {
        expression.substituteIn(map, variable);
    }

    public boolean containsVariable(String variable) {
        return expression.containsFactor(variable);
    }

    public List variables() {
        return expression.variables();
    }

    public boolean isPlain() {
        return expression.anyTermHasUnknown();
    }

    public void normalize() {
        expression.removeZeroTerms();
    }

    /**
     * Angle of a trigonometric argument in radians, by the current angle mode.
     */
    protected static double toRadians(double value) {
        return angleMode == AngleMode.DEGREE ? Math.toRadians(value) : value;
    }

    /**
     * An angle from an inverse function, in degrees when that is the current mode.
     */
    protected static double fromRadians(double value) {
        return angleMode == AngleMode.DEGREE ? Math.toDegrees(value) : value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return expression.equals(((Atom) obj).expression);
    }

    @Override
    public int hashCode() {
        return name().hashCode();
    }

    @Override
    public String toString() {
        return name() + "(" + expression.toString() + ")";
    }
}
