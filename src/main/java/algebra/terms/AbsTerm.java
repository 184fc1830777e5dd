package algebra.terms;

import algebra.Expression;

/**
 * The absolute value of its argument.
 */
public class AbsTerm extends Atom {

    public AbsTerm(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "abs";
    }

    @Override
    protected double apply(double value) {
        return Math.abs(value);
    }

    @Override
    protected String derivativeFormat() {
        return "{u}/abs({0})";
    }
}
