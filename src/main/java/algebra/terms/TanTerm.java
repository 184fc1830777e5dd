package algebra.terms;

import algebra.Expression;

/**
 * The tangent of its argument.
 */
public class TanTerm extends Atom {

    public TanTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "tan";
    }

    @Override
    protected double apply(double value) {
        return Math.tan(toRadians(value));
    }

    @Override
    protected String derivativeFormat() {
        return "1/cos({0})^(2)";
    }
}
