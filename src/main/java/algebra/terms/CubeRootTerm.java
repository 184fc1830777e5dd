package algebra.terms;

import algebra.Expression;

/**
 * The cube root of its argument.
 */
public class CubeRootTerm extends Atom {

    public CubeRootTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "sqr3";
    }

    @Override
    protected double apply(double value) {
        return Math.cbrt(value);
    }

    @Override
    protected String derivativeFormat() {
        return "1/(3*sqr3({0})^(2))";
    }
}
