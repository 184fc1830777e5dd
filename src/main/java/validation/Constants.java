package validation;

/**
 * A rule for a number field: the value must lie in [min, max], and be whole when integer is set.
 */
public class Constants {

    public final double min;
    public final double max;
    public final boolean integer;
    public final String message;

    public Constants(double min, double max, boolean integer, String message) {
        this.min = min;
        this.max = max;
        this.integer = integer;
        this.message = message;
    }

    public boolean accepts(double value) {
        if (value < min || value > max) return false;
        return !integer || value == Math.rint(value);
    }
}
