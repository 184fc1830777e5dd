package algebra.terms;

import algebra.Expression;

/**
 * The inverse sine of its argument.
 */
public class ArcSinTerm extends Atom {

    public ArcSinTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "sina";
    }

    @Override
    protected double apply(double value) {
        return fromRadians(Math.asin(value));
    }

    @Override
    protected String derivativeFormat() {
        return "1/sqr(1-{u}^(2))";
    }
}
