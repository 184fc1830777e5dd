package algebra.terms;

import algebra.Expression;

/**
 * The inverse cosine of its argument.
 */
public class ArcCosTerm extends Atom {

    public ArcCosTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "cosa";
    }

    @Override
    protected double apply(double value) {
        return fromRadians(Math.acos(value));
    }

    @Override
    protected String derivativeFormat() {
        return "-1/sqr(1-{u}^(2))";
    }
}
