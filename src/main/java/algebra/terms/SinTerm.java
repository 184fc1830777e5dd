package algebra.terms;

import algebra.Expression;

/**
 * The sine of its argument.
 */
public class SinTerm extends Atom {

    public SinTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "sin";
    }

    @Override
    protected double apply(double value) {
        return Math.sin(toRadians(value));
    }

    @Override
    protected String derivativeFormat() {
        return "cos({0})";
    }
}
