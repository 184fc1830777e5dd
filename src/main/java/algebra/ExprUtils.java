/*
 * Static helpers for building and taking apart expression strings in which a power is written
 * "^(...)" and a subscript "_(...)". Numeric utilities sit alongside them for comparison,
 * rounding, factors, evenly spaced samples and input cleaning. The regex strings are compiled by
 * Expression.compilePattern inside matchTriples and findAll. matchTriples relies on
 * signIfLeadingDigit so that the first term carries a sign like the rest. Every field is static
 * and shared.
 */
package algebra;

import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExprUtils {

    public static int decimalPlaces = 10;
    /**
     * Computed once when the class loads, so it is 1e-10 and does not follow later changes to
     * decimalPlaces.
     */
    public static double epsilon = Math.pow(10, -decimalPlaces);
    public static double tinyEpsilon = Math.pow(10, -12);
    public static String closeParen = ")";
    public static String subscriptOpen = "_(";
    public static String powerOpen = "^(";
    public static String powerBasePattern = "(?<=\\^\\()\\w+(?=\\))";
    public static String subscriptBasePattern = "(?<=_\\()\\w+(?=\\))";
    // Matches a balanced parenthesised group
    public static String balancedParenPattern = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";
    public static String subscriptNumberPattern = "_\\(\\d{1,2}\\)";
    /**
     * The lookahead keeps the subscript out of the match, so "25_(x)" yields "25".
     */
    public static String numberBeforeSubscript = "\\d+(?=_\\(\\w+\\))";
    /**
     * Also accepts a decimal: "2.5_(x)" first fails with "2", then matches "2.5" through the
     * second alternative.
     */
    public static String decimalBeforeSubscript = "(\\d+|\\d+\\.\\d+)(?=_\\(\\w+\\))";
    public static String subscriptLetterPattern = "_\\(\\w\\)";
    public static String operatorPattern = "[+\\-*/]";
    public static String plus = "+";
    public static String minus = "-";
    public static String slash = "/";
    public static String times = "*";
    public static String[] additiveOps = {"+", "-"};
    public static String[] multiplicativeOps = {"*", "/"};
    public static String[] allOps = {"+", "-", "*", "/"};
    public static String timesEntity = "&times;";
    public static String arrowRight = " &#8594 ";
    public static String arrowLeft = " &#8592 ";
    public static String nonBreakingSpace = "&nbsp";
    public static String newline = "\\n";
    public static String equals = "=", greater = ">", less = "<", greaterEqual = ">=", lessEqual = "<=";
    public static String[] comparisonOps = {"=", ">", ">=", "<", "<="};
    public static String[] inequalityOps = {">", ">=", "<", "<="};


    /**
     * Prefixes "+" only when the first character is a digit, so "3_(x)-2_(y)" becomes
     * "+3_(x)-2_(y)". An empty string, or one starting with any non-digit, comes back unchanged.
     */
    public static String signIfLeadingDigit(String str) {
        if (str.length() == 0) {
            return str;
        }
        char chr = str.charAt(0);
        if (Character.isDigit(chr)) {
            return ExprUtils.plus + str;
        } else {
            return str;
        }
    }


    /**
     * String representation of a base subscripted to 10
     */
    public static String subscriptBase10(Object base) {
        return ExprUtils.subscript(base, null);
    }

    public static String subscript(Object base, Object sub) {
        // A null subscript means base 10, so subscript("101", null) gives "101_(10)".
        sub = sub == null ? "10" : sub;
        return base.toString() + ExprUtils.subscriptOpen + sub.toString() + ExprUtils.closeParen;
    }

    public static String equation(Object lhs, Object rhs) {
        return lhs.toString() + " = " + rhs;
    }

    public static String sum(Object a, Object b) {
        return joinWithOperator(a, b, "+");
    }

    public static String joinWithOperator(Object a, Object b, String operator) {
        return a.toString() + " " + operator + " " + b;
    }

    public static String power(Object base, Object pow) {
        return base.toString() + ExprUtils.powerOpen + pow.toString() + ExprUtils.closeParen;
    }

    public static String removeSpaces(String str) {
        return str.replace(" ", "");
    }

    /**
     * Equality is exact on doubles with no epsilon. An operator string not listed here yields
     * false.
     */
    public static boolean compare(double a, double b, String op) {
        if (op.equals(equals)) {
            return (a == b);
        } else if (op.equals(less)) {
            return (a < b);
        } else if (op.equals(lessEqual)) {
            return (a <= b);
        } else if (op.equals(greater)) {
            return (a > b);
        } else if (op.equals(greaterEqual)) {
            return (a >= b);
        }
        return false;
    }

    /**
     * Adds the number's order of magnitude to the places only when that magnitude is positive. For
     * 1234.5 with 2 places the magnitude is 4, so 6 is passed to MathUtil.round; for 0.05 the
     * magnitude is -1, so 2 is kept.
     */
    public static double roundSignificant(double num, int places) {
        int mag = orderOfMagnitude(num);
        places = Math.max(places, places + mag);
        return MathUtil.round(num, places);
    }

    /**
     * Intersects the factor lists of all values and returns the largest that survives; for 12 and
     * 18 the common factors are 1, 2, 3 and 6, giving 6. A zero, or a value whose integer
     * conversion differs from its double value, returns 1 at once. Signs are ignored because
     * factorsOf takes the absolute value.
     */
    public static int greatestCommonFactor(List<?> ints) {
        List<Integer> gCommonFactors = new ArrayList<>();
        int len = ints.size();

        for (Object _i : ints) {
            int i = MathUtil.toInt(_i);
            double ii = MathUtil.toDouble(_i);
            if (i == 0) {
                return 1;
            } else if (i != ii) {
                return 1;
            } else {
                List<Integer> allFactors = ExprUtils.factorsOf(i);
                if (gCommonFactors.size() == 0) {
                    gCommonFactors = allFactors;
                } else {
                    gCommonFactors = MathUtil.intersect(gCommonFactors, allFactors);
                }
            }
        }
        return (Integer) MathUtil.max(gCommonFactors);

    }

    public static int orderOfMagnitude(double place) {
        // Zero is handled first because log10 of 0 is negative infinity. Otherwise 250 gives
        // floor(2.40 + 1) = 3, and 0.05 gives floor(-1.30 + 1) = -1.
        if (place == 0) {
            return 0;
        }
        return MathUtil.toInt(Math.floor(Math.log10(Math.abs(place)) + 1));
    }

    /**
     * Trial division from 2 that adds both i and n / i for each divisor and stops once i reaches
     * the cofactor n / i. The list starts with 1 and n, is not sorted, and values up to 3 return
     * just those two. For 12 the result is 1, 12, 2, 6, 3, 4; for 16 the root 4 is added once.
     */
    public static List<Integer> factorsOf(int n) {
        n = Math.abs(n);
        List<Integer> factors = new ArrayList<>();
        factors.add(1);
        factors.add(n);
        if (n <= 3) {
            return factors;
        }
        int len = n / 2 + 1;
        int i = 2;
        int remainder = len;
        while (i < len && i < remainder) {
            int i2 = n / i;
            if (n % i == 0) {

                if (!factors.contains(i)) {
                    factors.add(i);
                }
                if (i != i2) {
                    factors.add(i2);
                }
            }
            remainder = n / i;
            i++;
        }
        return factors;
    }

    public static List<?> withNegatives(List<Integer> ints) {
        return ExprUtils.appendNegatives(ints, true);
    }

    /**
     * When first is true the negatives are appended to the caller's own list, which is also the
     * one returned, so [2, 3] becomes [2, 3, -2, -3]. When false, a new list holding only the
     * negatives comes back. The length is read before the loop, so appended entries are not
     * negated again.
     */
    public static List<?> appendNegatives(List<Integer> ints, boolean first) {
        List<Integer> negInts = new ArrayList<>();
        if (first) {
            negInts = ints;
        }
        int len = ints.size();
        for (int i = 0; i < len; i++) {
            negInts.add(ints.get(i) * -1);
        }
        return negInts;
    }

    public static String negateOperator(String op) {
        return ExprUtils.flipInequality(op, -1);
    }

    /**
     * A factor of zero or more leaves the operator as it is, and so does "=". A negative factor
     * reverses the direction. Any operator not matched above, including "<=", returns ">=".
     */
    public static String flipInequality(String op, double factor) {
        if (factor >= 0) {
            return op;
        }
        if (op.equals(equals)) {
            return op;

        } else if (op.equals(greater)) {
            return less;
        } else if (op.equals(less)) {
            return greater;
        } else if (op.equals(greaterEqual)) {
            return lessEqual;
        }
        return greaterEqual;
    }

    public static List<Double> evenlySpacedValues(double from, double to, int len, double step) {
        List<Double> values = new ArrayList<>();
        // With no step, one is derived from the count: 0 to 2 with len 5 gives a step of 0.5. The
        // count is then recomputed from the step, so a given step overrides len.
        if (step == 0) {
            step = (to - from) / (len - 1);
        }
        len = MathUtil.toInt(1 + Math.round((to - from) / step));

        values.add(from);

        // A positive step with to below from gives only the starting value.
        if (step > 0 && to < from) {
            return values;
        } else {
            for (int i = 0; i < len - 1; i++) {
                from += step;
                // Values are built by repeated addition, and each sum is rounded to drop the small
                // error that repeated addition builds up. The example above gives 0, 0.5, 1, 1.5,
                // 2.
                values.add(ExprUtils.roundSignificant(from, decimalPlaces));
            }
            return values;
        }
    }

    public static String[] cleanAll(String[] strs) {
        return ExprUtils.cleanInputs(strs, true);
    }

    /**
     * Keeps input order, trims each string, optionally strips every inner space, and drops strings
     * that end up empty.
     */
    public static String[] cleanInputs(String[] strs, boolean rmv_spaces) {
        int len = strs.length;
        List<String> cleanInput = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            String str = strs[i].trim();
            if (rmv_spaces) {
                str = ExprUtils.removeSpaces(str);
            }
            if (!str.equals("")) {
                cleanInput.add(str);
            }
        }
        return MathUtil.toStringArray(cleanInput);
    }

    /**
     * An empty sign counts as "+". Equal signs give "+" and any differing pair gives "-", so "-"
     * with "-" yields "+" and "" with "-" yields "-".
     */
    public static String combineSigns(String a, String b) {
        a = a.equals("") ? ExprUtils.plus : a;
        b = b.equals("") ? ExprUtils.plus : b;

        if (a.equals(b)) {
            return ExprUtils.plus;
        }
        return ExprUtils.minus;
    }

    public static Map parseSubscripts(String expr) {
        return matchTriples(expr, ExprUtils.numberBeforeSubscript, ExprUtils.subscriptBasePattern, ExprUtils.operatorPattern);
    }

    public static Map parseSubscriptsWith(String expr, String numberPat) {
        return matchTriples(expr, numberPat, ExprUtils.subscriptBasePattern, ExprUtils.operatorPattern);
    }

    public static Map matchTriples(String str, String numberPat, String subBasePat, String operPat) {
        str = ExprUtils.signIfLeadingDigit(str);
        List<String> numbers = new ArrayList<>();
        List<String> bases = new ArrayList<>();
        List<String> operators = new ArrayList<>();

        Pattern numberPattern = Expression.compilePattern(numberPat);
        Pattern subbasePattern = Expression.compilePattern(subBasePat);
        Pattern operatorPattern = Expression.compilePattern(operPat);

        Matcher base_matcher = subbasePattern.matcher(str);
        Matcher numberMatcher = numberPattern.matcher(str);
        Matcher operMatcher = operatorPattern.matcher(str);

        // The three matchers advance in lockstep and the loop stops when any one fails, so the
        // three lists always have equal length. For "3_(x)-2_(y)" the numbers are 3 and 2, the
        // bases x and y, and the signs + and -, with the + supplied by signIfLeadingDigit.
        while (numberMatcher.find() && base_matcher.find() && operMatcher.find()) {
            numbers.add(numberMatcher.group(0));
            bases.add(base_matcher.group(0));
            operators.add(operMatcher.group(0));
        }

        Map<String, List<String>> objs = new LinkedHashMap<>();
        objs.put("numbers", numbers);
        objs.put("bases", bases);
        objs.put("signs", operators);

        return objs;

    }

    public static String wrapEmphasis(Object term) {
        return "*_" + term.toString() + "*_";
    }


    /**
     * If length is 0, there were no matches
     *
     * @param str     expression to search for the matching expressions
     * @param pattern to be converted to a regular expression
     * @return list of all results
     */
    public static List<String> findAll(String str, String pattern) {
        Pattern pat = Expression.compilePattern(pattern);
        List<String> matches = new ArrayList<>();
        Matcher matcher = pat.matcher(str);
        while (matcher.find()) {
            matches.add(matcher.group(0));
        }
        return matches;
    }
    
}
