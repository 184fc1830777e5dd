package algebra.terms;

import algebra.Expression;

/**
 * The inverse tangent of its argument.
 */
public class ArcTanTerm extends Atom {

    public ArcTanTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "tana";
    }

    @Override
    protected double apply(double value) {
        return fromRadians(Math.atan(value));
    }

    @Override
    protected String derivativeFormat() {
        return "1/(1+{u}^(2))";
    }
}
