package algebra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.helpers.ArrayUtil;

/**
 * The step simplifier. workingsOf simplifies an Expression or a Polynomial in place and returns
 * the forms it went through, ending with the final one. The other members build and tidy working
 * lines: joining with a product or a sum sign, prefixing, suffixing and wrapping each line.
 */
public abstract class Workings {

    /**
     * A step builder: run(obj, other) returns the working lines for obj.
     */
    public interface WorkingsFunction {
        List run(Object obj, Object other);
    }

    /**
     * Passes of the simplifier before it gives up on reaching a settled form.
     */
    public static int maxPasses = 12;

    public static double toDouble(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        }
        return Double.parseDouble(obj.toString());
    }

    /**
     * Simplifies obj (an Expression or a Polynomial) in place. The list holds each new form in
     * order and always ends with the final form, which is the only entry when nothing changed.
     */
    public static List workingsOf(Object obj, Object other) {
        List steps = new ArrayList();
        if (obj instanceof Expression) {
            Expression e = (Expression) obj;
            simplifyExpression(e, steps);
            addStep(steps, e.toString());
        } else if (obj instanceof Polynomial) {
            Polynomial p = (Polynomial) obj;
            simplifyTerm(p);
            addStep(steps, p.toString());
        }
        return steps;
    }

    private static void addStep(List steps, String step) {
        if (steps.size() == 0 || !steps.get(steps.size() - 1).equals(step)) {
            steps.add(step);
        }
    }

    /**
     * Terms are simplified one by one, single bracketed terms are opened, products with a sum are
     * multiplied out, like terms are collected and the terms put in falling powers, until the form
     * settles.
     */
    static void simplifyExpression(Expression e, List steps) {
        for (int pass = 0; pass < maxPasses; pass++) {
            String before = e.toString();
            for (Polynomial p : (List<Polynomial>) e.termList()) {
                simplifyTerm(p);
            }
            addStep(steps, e.toString());
            e.flattenTerms();
            if (expandProducts(e)) {
                addStep(steps, e.toString());
            }
            e.combineLikeTerms();
            e.removeZeroTerms();
            e.sortTerms();
            if (e.toString().equals(before)) {
                return;
            }
            addStep(steps, e.toString());
        }
    }

    /**
     * Multiplies out the first product of a term with a bracketed sum (raised to a small whole
     * power at most), e.g. 2*(x+3) gives 2*x+2*3. Returns whether a term was multiplied out.
     */
    static boolean expandProducts(Expression e) {
        List terms = e.termList();
        for (int t = 0; t < terms.size(); t++) {
            Polynomial p = (Polynomial) terms.get(t);
            int count = p.size();
            for (int i = 0; i < count; i++) {
                if (p.getTypes().get(i) != Polynomial.TermType.EXPRESSION
                        || p.getConnectors().get(i) == Polynomial.Connector.DIVIDE) {
                    continue;
                }
                Expression inner = (Expression) p.getTerms().get(i);
                Expression power = (Expression) p.getPowers().get(i);
                int n = 1;
                if (power != null) {
                    if (!power.isSingleBareTerm()) {
                        continue;
                    }
                    double v = power.singleValue();
                    if (v != Math.floor(v) || v < 1 || v > 5) {
                        continue;
                    }
                    n = (int) v;
                }
                if (inner.termCount() < 2) {
                    continue;
                }
                Polynomial rest = p.clone();
                if (n == 1) {
                    rest.removeAt(i);
                } else {
                    rest.getPowers().set(i, new Expression("" + (n - 1)));
                }
                rest.ensureNonEmpty();
                List products = new ArrayList();
                for (Polynomial q : (List<Polynomial>) inner.termList()) {
                    Polynomial product = rest.times(q);
                    simplifyTerm(product);
                    products.add(product);
                }
                terms.remove(t);
                terms.addAll(t, products);
                return true;
            }
        }
        return false;
    }

    private static boolean isNumber(Expression e) {
        return e != null && e.isSingleBareTerm();
    }

    /**
     * A factor value that merges with equal ones by adding exponents.
     */
    private static class Group {
        Object obj;
        Polynomial.TermType type;
        Expression base;
        double exponent = 0;
    }

    private static Object numberObject(double v) {
        if (v == Math.floor(v) && Math.abs(v) < 1e9) {
            return (int) v;
        }
        return v;
    }

    private static String numberText(double v) {
        if (v == Math.floor(v) && Math.abs(v) < 1e15) {
            return String.valueOf((long) v);
        }
        return String.valueOf(v);
    }

    /**
     * Simplifies one product in place: brackets and powers inside are simplified, constant parts
     * are worked out into one coefficient, and equal factors are merged by adding their exponents,
     * so 2*x*x^(2)/4/x becomes 0.5*x^(2).
     */
    static void simplifyTerm(Polynomial p) {
        int count = p.size();
        List objs = p.getTerms();
        List types = p.getTypes();
        List powers = p.getPowers();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            if (power != null) {
                simplifyExpression(power, new ArrayList());
            }
            Polynomial.TermType type = (Polynomial.TermType) types.get(i);
            Object obj = objs.get(i);
            if (type == Polynomial.TermType.EXPRESSION) {
                Expression inner = (Expression) obj;
                simplifyExpression(inner, new ArrayList());
                if (inner.isSingleBareTerm()) {
                    double v = inner.singleValue();
                    objs.set(i, numberObject(Math.abs(v)));
                    types.set(i, Polynomial.typeOf(v));
                    if (v < 0) {
                        // a negative number raised to a power keeps its bracket
                        if (power == null || (isNumber(power) && power.singleValue() % 2 == 1)) {
                            p.toggleSign();
                        } else if (isNumber(power) && power.singleValue() % 2 == 0) {
                            // even power: the sign goes
                        } else {
                            objs.set(i, inner);
                            types.set(i, Polynomial.TermType.EXPRESSION);
                        }
                    }
                }
            } else if (!ArrayUtil.contains(Polynomial.constantTypes, type) && type != Polynomial.TermType.UNKNOWN) {
                algebra.terms.Atom atom = (algebra.terms.Atom) obj;
                simplifyExpression(atom.expression, new ArrayList());
            }
        }
        p.expandExpressions();
        p.reduceSquareRoots();
        p.reduceCubeRoots();

        double coefficient = 1;
        Map<String, Group> groups = new LinkedHashMap<String, Group>();
        List others = new ArrayList();
        count = p.size();
        for (int i = 0; i < count; i++) {
            Polynomial.TermType type = (Polynomial.TermType) p.getTypes().get(i);
            Object obj = p.getTerms().get(i);
            Expression power = (Expression) p.getPowers().get(i);
            Expression base = (Expression) p.getBases().get(i);
            Polynomial.Connector con = (Polynomial.Connector) p.getConnectors().get(i);
            boolean divide = con == Polynomial.Connector.DIVIDE;
            if (ArrayUtil.contains(Polynomial.constantTypes, type) && (power == null || isNumber(power))) {
                double v = toDouble(obj);
                if (power != null) {
                    v = Math.pow(v, power.singleValue());
                }
                coefficient = divide ? coefficient / v : coefficient * v;
                continue;
            }
            if (ArrayUtil.contains(Polynomial.constantTypes, type) || (power != null && !isNumber(power))) {
                others.add(new Object[]{obj, type, power, base, con});
                continue;
            }
            double exponent = power == null ? 1 : power.singleValue();
            String key = type + ":" + obj + ":" + base;
            Group g = groups.get(key);
            if (g == null) {
                g = new Group();
                g.obj = obj;
                g.type = type;
                g.base = base;
                groups.put(key, g);
            }
            g.exponent += divide ? -exponent : exponent;
        }
        if (Double.isNaN(coefficient) || Double.isInfinite(coefficient)) {
            return;
        }
        coefficient = Math.rint(coefficient * 1e10) / 1e10;
        String sign = p.getSign();
        if (coefficient < 0) {
            sign = sign.equals(ExprUtils.minus) ? ExprUtils.plus : ExprUtils.minus;
            coefficient = -coefficient;
        }
        p.clearTerms();
        p.setSign(sign.equals(ExprUtils.minus) ? ExprUtils.minus : ExprUtils.plus);
        if (coefficient == 0) {
            p.setSign(ExprUtils.plus);
            p.addTerm(0, Polynomial.TermType.ZERO, null, null, Polynomial.Connector.NONE);
            return;
        }
        if (coefficient != 1) {
            p.addTerm(numberObject(coefficient), Polynomial.typeOf(coefficient), null, null, Polynomial.Connector.NONE);
        }
        List divided = new ArrayList();
        for (Group g : groups.values()) {
            double e = Math.round(g.exponent * 1e10) / 1e10;
            if (e == 0) {
                continue;
            }
            Expression power = Math.abs(e) == 1 ? null : new Expression(numberText(Math.abs(e)));
            if (e > 0) {
                p.addTerm(g.obj, g.type, power, g.base, Polynomial.Connector.TIMES);
            } else {
                divided.add(new Object[]{g.obj, g.type, power, g.base, Polynomial.Connector.DIVIDE});
            }
        }
        divided.addAll(0, others);
        for (Object[] f : (List<Object[]>) divided) {
            p.addTerm(f[0], (Polynomial.TermType) f[1], (Expression) f[2], (Expression) f[3], (Polynomial.Connector) f[4]);
        }
        p.ensureNonEmpty();
        p.normalizeConnectors();
        // a lone number is held as a decimal, as the parser holds it
        if (p.isConstant()) {
            p.getTerms().set(0, toDouble(p.getTerms().get(0)));
        }
    }

    /**
     * Joins two parts as a product, leaving out an empty part or a 1. A part is bracketed when its
     * flag is set and it holds a sum, or, for the second part, a product or quotient.
     */
    public static String joinWithSign(String first, String second, boolean bracketFirst, boolean bracketSecond) {
        first = first == null ? "" : first.trim();
        second = second == null ? "" : second.trim();
        if (bracketFirst && isSum(first)) {
            first = "(" + first + ")";
        }
        if (bracketSecond && (isSum(second) || second.contains(ExprUtils.times) || second.contains(ExprUtils.slash))) {
            second = "(" + second + ")";
        }
        if (first.equals("") || first.equals("1")) {
            return second.equals("") ? first : second;
        }
        if (second.equals("") || second.equals("1")) {
            return first;
        }
        if (first.equals("-1")) {
            return ExprUtils.minus + second;
        }
        return first + ExprUtils.times + second;
    }

    /**
     * True when the text has a plus or minus outside brackets after its first character.
     */
    private static boolean isSum(String text) {
        int depth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            } else if (depth == 0 && i > 0 && (c == '+' || c == '-') && text.charAt(i - 1) != '^') {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins two lines as a sum for Expression and as a product for anything else.
     */
    private static String join(String first, String second, Class kind, boolean bracketFirst, boolean bracketSecond) {
        if (Expression.class.equals(kind)) {
            first = first == null ? "" : first.trim();
            second = second == null ? "" : second.trim();
            if (first.equals("") || first.equals("0")) {
                return second;
            }
            if (second.equals("") || second.equals("0")) {
                return first;
            }
            if (bracketFirst && isSum(first)) {
                first = "(" + first + ")";
            }
            if (bracketSecond && isSum(second)) {
                second = "(" + second + ")";
            }
            return first + ExprUtils.plus + second;
        }
        return joinWithSign(first, second, bracketFirst, bracketSecond);
    }

    /**
     * Pairs the lines of both lists in order, the shorter list repeating its last line, and joins
     * each pair: as a sum for Expression.class, as a product otherwise.
     */
    public static List combineWorkings(List first, List second, Class kind, boolean bracketFirst, boolean bracketSecond) {
        if (first == null || first.size() == 0) {
            return second == null ? new ArrayList() : new ArrayList(second);
        }
        if (second == null || second.size() == 0) {
            return new ArrayList(first);
        }
        List out = new ArrayList();
        int size = Math.max(first.size(), second.size());
        for (int i = 0; i < size; i++) {
            String a = first.get(Math.min(i, first.size() - 1)).toString();
            String b = second.get(Math.min(i, second.size() - 1)).toString();
            out.add(join(a, b, kind, bracketFirst, bracketSecond));
        }
        return out;
    }

    public static List prefixWorkings(String prefix, List workings, Class kind, boolean bracketPrefix, boolean bracketLines) {
        List first = new ArrayList();
        first.add(prefix);
        return combineWorkings(first, workings, kind, bracketPrefix, bracketLines);
    }

    public static List suffixWorkings(List workings, String suffix, Class kind, boolean bracketLines, boolean bracketSuffix) {
        List second = new ArrayList();
        second.add(suffix);
        return combineWorkings(workings, second, kind, bracketLines, bracketSuffix);
    }

    /**
     * Pairs the two lists in order and joins each pair as plain text; the shorter list repeats its
     * last entry, and an empty list leaves the other one as it is.
     */
    public static List crossConcat(List first, List second) {
        if (first.size() == 0) {
            return new ArrayList(second);
        }
        if (second.size() == 0) {
            return new ArrayList(first);
        }
        List out = new ArrayList();
        int size = Math.max(first.size(), second.size());
        for (int i = 0; i < size; i++) {
            out.add("" + first.get(Math.min(i, first.size() - 1)) + second.get(Math.min(i, second.size() - 1)));
        }
        return out;
    }

    public static List wrapEach(String prefix, List lines, String suffix) {
        List out = new ArrayList();
        for (Object line : lines) {
            out.add(prefix + line + suffix);
        }
        return out;
    }

    /**
     * Tidies the signs of each line ("+-" to "-", "--" to "+", a leading "+" goes) and drops
     * blank lines.
     */
    public static List simplifyOperators(List lines) {
        List out = new ArrayList();
        for (Object item : lines) {
            String line = item.toString();
            String previous;
            do {
                previous = line;
                line = line.replace("+-", "-").replace("-+", "-").replace("--", "+").replace("++", "+")
                        .replace("+ -", "- ").replace("- -", "+ ").replace("+ +", "+ ").replace("- +", "- ");
            } while (!line.equals(previous));
            if (line.startsWith(ExprUtils.plus)) {
                line = line.substring(1);
            }
            if (line.trim().length() > 0) {
                out.add(line);
            }
        }
        return out;
    }
}
