package algebra.terms;

import algebra.Expression;

/**
 * The cosine of its argument.
 */
public class CosTerm extends Atom {

    public CosTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "cos";
    }

    @Override
    protected double apply(double value) {
        return Math.cos(toRadians(value));
    }

    @Override
    protected String derivativeFormat() {
        return "-sin({0})";
    }
}
