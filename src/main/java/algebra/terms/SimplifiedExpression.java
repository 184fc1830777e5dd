package algebra.terms;

/**
 * A number of the form constant + coefficient*sqr(radicand), the result of simplifying a square
 * root. value is its decimal value, NaN for the root of a negative number.
 */
public class SimplifiedExpression {

    public double constant = 0;
    public double coefficient = 1;
    public double radicand = 1;
    public double value = 0;

    public SimplifiedExpression(double constant, double coefficient, double radicand) {
        this.constant = constant;
        this.coefficient = coefficient;
        this.radicand = radicand;
        this.value = constant + coefficient * Math.sqrt(radicand);
    }

    /**
     * sqr(v): a whole v loses its largest square factor (sqr(12) = 2*sqr(3), sqr(16) = 4); any
     * other v with an exact decimal root gives that root (sqr(0.25) = 0.5), and otherwise the root
     * rounded to ten places.
     */
    public static SimplifiedExpression rootOf(double v) {
        if (Double.isNaN(v) || v < 0) {
            return new SimplifiedExpression(0, 1, v);
        }
        double root = Math.sqrt(v);
        if (root * root == v || v != Math.floor(v) || v > Integer.MAX_VALUE) {
            return new SimplifiedExpression(round(root), 0, 0);
        }
        long n = (long) v;
        long square = 1;
        for (long k = 2; k * k <= n; k++) {
            while (n % (k * k) == 0) {
                n /= k * k;
                square *= k;
            }
        }
        if (n == 1) {
            return new SimplifiedExpression(square, 0, 0);
        }
        return new SimplifiedExpression(0, square, n);
    }

    private static double round(double v) {
        return Math.rint(v * 1e10) / 1e10;
    }

    public SimplifiedExpression plus(double number) {
        return new SimplifiedExpression(round(constant + number), coefficient, radicand);
    }

    public SimplifiedExpression negate() {
        return new SimplifiedExpression(-constant, -coefficient, radicand);
    }

    private static String number(double v) {
        if (v == Math.floor(v) && Math.abs(v) < 1e15) {
            return String.valueOf((long) v);
        }
        return String.valueOf(v);
    }

    @Override
    public String toString() {
        if (coefficient == 0 || radicand == 0) {
            return number(constant);
        }
        String root = "sqr(" + number(radicand) + ")";
        if (coefficient == -1) {
            root = "-" + root;
        } else if (coefficient != 1) {
            root = number(coefficient) + "*" + root;
        }
        if (constant == 0) {
            return root;
        }
        return number(constant) + (root.startsWith("-") ? root : "+" + root);
    }
}
