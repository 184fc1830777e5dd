package algebra.terms;

import algebra.Expression;
import algebra.Polynomial;

/**
 * The square root of its argument, written "sqr(x)". A whole-number argument simplifies by taking
 * out its square factors: sqr(12) is 2*sqr(3).
 */
public class Root extends Atom {

    public Root(Expression expression) {
        super(expression);
    }

    @Override
    public String name() {
        return "sqr";
    }

    @Override
    protected double apply(double value) {
        return Math.sqrt(value);
    }

    @Override
    protected String derivativeFormat() {
        return "1/(2*sqr({0}))";
    }

    /**
     * The root of a constant argument as k + c*sqr(r): a perfect square or a decimal with an exact
     * root gives a plain number, a whole number gives its square factors taken out, and any other
     * number its rounded root.
     */
    public SimplifiedExpression simplify() {
        Expression copy = expression.clone();
        double value = copy.variables().size() == 0 ? copy.evaluateWith(null) : Double.NaN;
        return SimplifiedExpression.rootOf(value);
    }

    /**
     * The factors that replace this root when its argument is a whole number with a square factor
     * above 1; null otherwise.
     */
    @Override
    public Polynomial simplifyRoot() {
        if (!expression.isSingleBareTerm()) {
            return null;
        }
        double value = expression.singleValue();
        if (value < 0 || value != Math.floor(value) || value > Integer.MAX_VALUE) {
            return null;
        }
        SimplifiedExpression s = SimplifiedExpression.rootOf(value);
        if (s.coefficient == 1 && s.radicand != 1 && s.radicand != 0) {
            return null;
        }
        return Polynomial.ofString(s.toString());
    }
}
