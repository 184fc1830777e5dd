package algebra.terms;

import algebra.Expression;

/**
 * The logarithm of its argument: natural without a base, otherwise to the given base, written
 * "log(x)_(b)".
 */
public class LogTerm extends Atom {

    public Expression base;

    public LogTerm(Expression expression) {
        this(expression, null);
    }

    public LogTerm(Expression expression, Expression base) {
        super(expression);
        this.base = base;
    }

    @Override
    public String name() {
        return "log";
    }

    @Override
    protected double apply(double value) {
        if (base == null) {
            return Math.log(value);
        }
        return Math.log(value) / Math.log(base.clone().evaluateWith(null));
    }

    @Override
    protected String derivativeFormat() {
        return base == null ? "1/{u}" : "1/({u}*log(" + base.toString() + "))";
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        return Expression.objectsEqual(base, ((LogTerm) obj).base);
    }

    @Override
    public String toString() {
        return base == null ? super.toString() : super.toString() + "_(" + base.toString() + ")";
    }
}
