package algebra;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parser's table of keyed parts. separateTerms replaces every bracketed part of an expression
 * text by a key, so that what is left splits into terms at + and - and into factors at * and /:
 * a bracket group becomes "|X1|" (groups), a function argument "#S2#" with the function's marker
 * letter, a power "~3~" and a subscript base "@4@" (expressions). Each keyed part is parsed into
 * an Expression that shares the recorder of the whole. Keys are numbered for the life of the list,
 * so a nested parse never reuses a key still to be read.
 */
public class TermList {

    public Map groups = new LinkedHashMap();
    public Map expressions = new LinkedHashMap();
    private int counter = 0;

    /**
     * Forgets the keyed parts; a polynomial reads its keys while it is parsed, so they are not
     * needed afterwards.
     */
    public void reset() {
        groups.clear();
        expressions.clear();
    }

    /**
     * Keys the bracketed parts of text printed by toString again, ready to be parsed.
     */
    public String restore(String str, StepRecorder context) {
        return separateTerms(str, context);
    }

    private String nextKey(String marker, String open, String close) {
        counter++;
        return open + marker + counter + close;
    }

    /**
     * Index of the bracket that closes the one at open, or -1 when it is never closed.
     */
    private static int closingBracket(String str, int open) {
        int depth = 0;
        for (int i = open; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The function name that out ends with, longest names first, or null.
     */
    private static int functionAt(StringBuilder out) {
        int best = -1;
        int bestLength = 0;
        for (int i = 0; i < Expression.functionCount; i++) {
            String name = Expression.functionOpens[i];
            name = name.substring(0, name.length() - 1);
            int len = out.length();
            if (len >= name.length() && out.substring(len - name.length()).equals(name)
                    && name.length() > bestLength) {
                // the name must not be the tail of a longer word, as in "xsin"
                int before = len - name.length() - 1;
                if (before >= 0 && Character.isLetter(out.charAt(before))) {
                    continue;
                }
                best = i;
                bestLength = name.length();
            }
        }
        return best;
    }

    /**
     * Rewrites a number in scientific notation, such as 1.0E-5, as a plain decimal.
     */
    private static int readScientific(String str, int start, StringBuilder out) {
        int i = start;
        while (i < str.length() && (Character.isDigit(str.charAt(i)) || str.charAt(i) == '.')) {
            i++;
        }
        if (i + 1 < str.length() && (str.charAt(i) == 'E' || str.charAt(i) == 'e')) {
            int j = i + 1;
            if (str.charAt(j) == '-' || str.charAt(j) == '+') {
                j++;
            }
            int k = j;
            while (k < str.length() && Character.isDigit(str.charAt(k))) {
                k++;
            }
            if (k > j) {
                String number = new BigDecimal(str.substring(start, k)).toPlainString();
                out.append(number);
                return k;
            }
        }
        out.append(str, start, i);
        return i;
    }

    /**
     * Replaces the bracketed parts of str by keys. A sign right after * or / moves to the front of
     * its term, so "2*-3" is read as "-2*3".
     */
    public String separateTerms(String str, StepRecorder context) {
        str = str.replace(" ", "");
        StringBuilder out = new StringBuilder();
        int termStart = 0;
        int i = 0;
        int len = str.length();
        while (i < len) {
            char c = str.charAt(i);
            if (Character.isDigit(c) || (c == '.' && i + 1 < len && Character.isDigit(str.charAt(i + 1)))) {
                boolean afterName = out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1));
                if (afterName) {
                    out.append(c);
                    i++;
                } else {
                    i = readScientific(str, i, out);
                }
            } else if (c == '(') {
                int close = closingBracket(str, i);
                if (close < 0) {
                    throw new IllegalArgumentException("Unbalanced brackets");
                }
                String content = str.substring(i + 1, close);
                Expression inner = new Expression(content, context);
                int function = functionAt(out);
                int outLen = out.length();
                String key;
                if (function >= 0) {
                    String name = Expression.functionOpens[function];
                    out.setLength(outLen - (name.length() - 1));
                    key = nextKey(Expression.markerNames[function], Expression.hashMarker, Expression.hashMarker);
                    expressions.put(key, inner);
                } else if (outLen > 0 && out.charAt(outLen - 1) == '^') {
                    out.setLength(outLen - 1);
                    key = nextKey("", Expression.tildeMarker, Expression.tildeMarker);
                    expressions.put(key, inner);
                } else if (outLen > 0 && out.charAt(outLen - 1) == '_') {
                    out.setLength(outLen - 1);
                    key = nextKey("", Expression.atMarker, Expression.atMarker);
                    expressions.put(key, inner);
                } else {
                    key = nextKey(Expression.xMarker, Expression.pipeMarker, Expression.pipeMarker);
                    groups.put(key, inner);
                }
                out.append(key);
                i = close + 1;
            } else if (c == '^' && i + 1 < len && str.charAt(i + 1) != '(') {
                // a power written without brackets: a signed number or one name
                int j = i + 1;
                if (str.charAt(j) == '-' || str.charAt(j) == '+') {
                    j++;
                }
                while (j < len && (Character.isLetterOrDigit(str.charAt(j)) || str.charAt(j) == '.')
                        && !(j > i + 1 && Character.isLetter(str.charAt(j)) && Character.isDigit(str.charAt(j - 1)))) {
                    j++;
                }
                String key = nextKey("", Expression.tildeMarker, Expression.tildeMarker);
                expressions.put(key, new Expression(str.substring(i + 1, j), context));
                out.append(key);
                i = j;
            } else if (c == '+' || c == '-') {
                int outLen = out.length();
                char previous = outLen > 0 ? out.charAt(outLen - 1) : ' ';
                if (previous == '*' || previous == '/') {
                    // a sign inside a product belongs to the whole term
                    if (c == '-') {
                        if (termStart < outLen && out.charAt(termStart) == '-') {
                            out.setCharAt(termStart, '+');
                        } else if (termStart < outLen && out.charAt(termStart) == '+') {
                            out.setCharAt(termStart, '-');
                        } else {
                            out.insert(termStart, '-');
                        }
                    }
                } else if (previous == '+' || previous == '-') {
                    // two signs in a row combine into one
                    if (c == '-') {
                        out.setCharAt(outLen - 1, previous == '-' ? '+' : '-');
                    }
                } else {
                    termStart = outLen;
                    out.append(c);
                }
                i++;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
