package algebra.terms;

import algebra.Expression;

/**
 * The exponential function e to the power of its argument.
 */
public class ExpTerm extends Atom {

    public ExpTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "exp";
    }

    @Override
    protected double apply(double value) {
        return Math.exp(value);
    }

    @Override
    protected String derivativeFormat() {
        return "exp({0})";
    }
}
