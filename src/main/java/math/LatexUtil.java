package math;

import java.math.BigDecimal;
import java.util.List;

/**
 * Small LaTeX writing helpers.
 */
public class LatexUtil {

    /** A script's body: surrounding spaces and one pair of outer braces removed. */
    public static String wrap(String latex) {
        String s = latex == null ? "" : latex.trim();
        if (s.startsWith("{") && s.endsWith("}")) {
            int depth = 0;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '{') depth++;
                else if (c == '}') depth--;
                if (depth == 0 && i < s.length() - 1) return s;
            }
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /**
     * A matrix environment from inputs: rows, columns, then the entries row by row; missing
     * entries are left blank.
     */
    public static String matrix(List<MathNode> inputs, String environment) {
        int rows = Math.max(1, inputs.get(0).toInt());
        int cols = Math.max(1, inputs.get(1).toInt());
        StringBuilder sb = new StringBuilder("\\begin{" + environment + "}");
        for (int r = 0; r < rows; r++) {
            if (r > 0) sb.append(" \\\\ ");
            for (int c = 0; c < cols; c++) {
                if (c > 0) sb.append(" & ");
                int k = 2 + r * cols + c;
                if (k < inputs.size()) sb.append(inputs.get(k).toLatex());
            }
        }
        sb.append("\\end{").append(environment).append('}');
        return sb.toString();
    }

    /** A number without exponent or trailing zeros, rounded to precision decimals. */
    public static String number(double value, int precision) {
        if (Double.isNaN(value)) return "NaN";
        if (Double.isInfinite(value)) return value > 0 ? "\\infty" : "-\\infty";
        BigDecimal d = BigDecimal.valueOf(value).setScale(precision, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
        if (d.signum() == 0) return "0";
        return d.toPlainString();
    }
}
