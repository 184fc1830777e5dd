package app.numbers;

import java.math.BigDecimal;

/**
 * Number formatting and rounding for chart labels and ticks.
 */
public class NumberUtil {

    /** Rounds to the given number of decimal places. */
    public static float round(float value, int places) {
        if (Float.isNaN(value) || Float.isInfinite(value)) return value;
        return new BigDecimal(Float.toString(value)).setScale(places, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** Plain text of a number: no exponent, no trailing zeros, at most 6 decimals. */
    public static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        BigDecimal d = BigDecimal.valueOf(value).setScale(6, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (d.signum() == 0) return "0";
        return d.toPlainString();
    }

    /**
     * The value one grid cell stands for: the axis scale rounded to the given places, so labels
     * read 2, 4, 6 rather than 1.9999999.
     */
    public static float getStepSize(float scale, int places) {
        return round(scale, places);
    }
}
