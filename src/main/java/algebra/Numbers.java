package algebra;

import java.math.BigDecimal;

/**
 * Numbers as the note shows them: no exponent, no trailing zeros, at most 4 decimals.
 */
public class Numbers {

    public static String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
        BigDecimal d = BigDecimal.valueOf(value).setScale(4, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (d.signum() == 0) return "0";
        return d.toPlainString();
    }
}
