/*
 * Turns text into a tree of expression objects and works on that tree. The node is either a signed
 * sum of Composite terms, or a map of name=value substitutions when the text holds a top-level
 * '='. When the map is set, the term list stays empty, so most methods check for the map first.
 * The nested Parser first rewrites LaTeX and Unicode symbols as ASCII, then descends from
 * expression (signs) to term (products and divisions) to factor (unary sign, powers, subscripts)
 * to primary (number, bracket, absolute value, function, pi or one letter). substitute changes a
 * node in place, while derivative, multiply, simplify and clone build new nodes.
 */
package math;

import com.zenvotro.mathsolver.functions.AbsFuncValue;
import com.zenvotro.mathsolver.functions.AcosFuncValue;
import com.zenvotro.mathsolver.functions.AsinFuncValue;
import com.zenvotro.mathsolver.functions.AtanFuncValue;
import com.zenvotro.mathsolver.functions.CeilFuncValue;
import com.zenvotro.mathsolver.functions.CosFuncValue;
import com.zenvotro.mathsolver.functions.CoshFuncValue;
import com.zenvotro.mathsolver.functions.DetFuncValue;
import com.zenvotro.mathsolver.functions.DifFuncValue;
import com.zenvotro.mathsolver.functions.ExpFuncValue;
import com.zenvotro.mathsolver.functions.MathBaseFuncValue;
import com.zenvotro.mathsolver.functions.SinFuncValue;
import com.zenvotro.mathsolver.functions.SinhFuncValue;
import com.zenvotro.mathsolver.functions.SqrtFuncValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * An expression: a sum of signed Composite terms. Text such as "2x^2 - sin(x)/3" is parsed into
 * it; it evaluates, differentiates, simplifies and writes itself as text or LaTeX. A node made from
 * "x=3" (or "x=1,y=2") holds substitutions instead of terms.
 */
public class MathNode implements Cloneable {

    /**
     * Decimals used by the no-argument toLatex and toString here and in MathValue.
     */
    public static final int DEFAULT_PRECISION = 6;

    /**
     * Each Composite carries an operator ("+" or "-") and a list of factors; the node's value is
     * the sum over composites. For an empty list, toLatex and toString write "0".
     */
    private List<Composite> composites = new ArrayList<>();
    /** Set only for a node of substitutions such as x=3. */
    private Map<String, MathNode> assignments = null;

    public MathNode() {
    }

    /** Parses text; throws IllegalArgumentException when it is not an expression. */
    public MathNode(String text) {
        // '=' counts only outside brackets, so "f(x=1)" is parsed as an expression. "x=3,y=2" is
        // split on top-level commas, and each right side is parsed as a node of its own. A right
        // side such as "y=2" in "x=y=2" therefore becomes an assignment node itself.
        if (topLevelIndexOf(text, '=') >= 0) {
            assignments = new LinkedHashMap<>();
            for (String part : splitTopLevel(text, ',')) {
                int eq = topLevelIndexOf(part, '=');
                // A part with no '=' (index -1) or with nothing before it ("=3") is rejected. A
                // repeated name replaces the earlier value but keeps its first position in the
                // LinkedHashMap.
                if (eq <= 0) throw new IllegalArgumentException("Expected name=value: " + part);
                assignments.put(part.substring(0, eq).trim(), new MathNode(part.substring(eq + 1)));
            }
            return;
        }
        // The parsed node's term list is adopted as it is, not copied.
        Parser p = new Parser(text);
        MathNode n = p.parseAll();
        this.composites = n.composites;
    }

    public MathNode(Composite composite) {
        composites.add(composite);
    }

    public MathNode(MathValue value) {
        composites.add(new Composite("+", value));
    }

    public List<Composite> getComposites() {
        return composites;
    }

    public boolean isAssignment() {
        return assignments != null;
    }

    // region evaluation

    public double toDouble(Map<String, Double> map) {
        // An assignment node has no single value, so it evaluates to NaN. Otherwise each composite
        // is evaluated with the same variable map and the results are added.
        if (assignments != null) return Double.NaN;
        double v = 0;
        for (Composite c : composites) v += c.toDouble(map);
        return v;
    }

    public double toDouble() {
        return toDouble(new HashMap<>());
    }

    public int toInt() {
        // Math.round rounds halves upward: 2.5 gives 3, and -2.5 gives -2. LatexUtil.matrix uses
        // this to turn its row and column inputs into counts.
        return (int) Math.round(toDouble());
    }

    public List<String> getVariables() {
        // Names are kept in order of first appearance with no repeats. For an assignment node only
        // the variables inside the values are collected, not the assigned names.
        List<String> out = new ArrayList<>();
        if (assignments != null) {
            for (MathNode n : assignments.values()) addAll(out, n.getVariables());
            return out;
        }
        for (Composite c : composites) {
            for (MathValue f : c.terms) addAll(out, f.getVariables());
        }
        return out;
    }

    /** No free variables (pi and e are constants). */
    public boolean isConstant() {
        return assignments == null && getVariables().isEmpty();
    }

    /** A single unsigned variable, such as x. */
    public boolean isVariable() {
        // single() already rules out a negative sign, several factors and division. A subscripted
        // variable such as x_1 still counts, but x^2 and pi do not.
        MathValue v = single();
        return v instanceof Atom && !((Atom) v).isConstant() && !v.HasSuperscript();
    }

    /** A single number or variable, possibly negative, without power or division. */
    public boolean isSimple() {
        // Unlike isVariable, this allows a negative sign and a subscript: "-3" and "x_1" are
        // simple, while "x^2", "1/x" and "x+1" are not.
        if (assignments != null || composites.size() != 1) return false;
        Composite c = composites.get(0);
        if (c.terms.size() != 1) return false;
        MathValue v = c.terms.get(0);
        return (v instanceof NumberValue || v instanceof Atom) && !v.HasSuperscript() && !v.IsDivision;
    }

    /**
     * Returns the only factor of a node that is one positive composite with one non-dividing
     * factor, and null otherwise.
     */
    private MathValue single() {
        if (assignments != null || composites.size() != 1) return null;
        Composite c = composites.get(0);
        if (c.isNegative() || c.terms.size() != 1) return null;
        MathValue v = c.terms.get(0);
        return v.IsDivision ? null : v;
    }
    // endregion

    // region substitution

    /** The name=value pairs of a node made from "x=3"; empty for any other node. */
    public Map<String, Object> getSubstitutions() {
        // The map is a new one, but its values are the node's own MathNode objects, not copies.
        // Its Object type lets it be passed straight to substitute.
        Map<String, Object> out = new LinkedHashMap<>();
        if (assignments != null) out.putAll(assignments);
        return out;
    }

    /** Puts the values in place of the variables, in this node. */
    public MathNode substitute(Map<String, Object> values) {
        // Works in place and returns this. Each factor may hand back a new value, which takes its
        // slot in the list. Clone first if the original must stay unchanged.
        if (assignments != null) {
            for (MathNode n : assignments.values()) n.substitute(values);
            return this;
        }
        for (Composite c : composites) {
            for (int i = 0; i < c.terms.size(); i++) {
                c.terms.set(i, c.terms.get(i).SubstituteVariables(values));
            }
        }
        return this;
    }
    // endregion

    // region calculus and algebra

    public MathNode derivative(String variable) {
        // Each composite's derivative is appended without simplifying. A node with no composites,
        // such as an assignment node, gives 0.
        MathNode out = new MathNode();
        for (Composite c : composites) out.composites.addAll(c.derivative(variable).composites);
        if (out.composites.isEmpty()) out.composites.add(new Composite("+", new NumberValue(0.0)));
        return out;
    }

    /** The product of this node and other, as a new node. */
    public MathNode multiply(MathNode other) {
        // A one-composite operand gives its cloned factors directly, and the signs combine by XOR:
        // (-2x)·(-y) gives one "+" composite with factors 2, x and y. A sum is wrapped whole as
        // one bracketed factor, so (x+1)·3 has factors [(x+1), 3]. Neither operand is modified.
        Composite c = new Composite();
        boolean negative = false;
        for (MathNode n : new MathNode[]{this, other}) {
            if (n.composites.size() == 1) {
                Composite only = n.composites.get(0);
                negative ^= only.isNegative();
                for (MathValue f : only.terms) c.terms.add(f.clone());
            } else {
                c.terms.add(new NodeValue(n.clone()));
            }
        }
        c.operator = negative ? "-" : "+";
        return new MathNode(c);
    }

    /**
     * A simplified copy: constant factors folded into one coefficient, zero terms dropped, unit
     * factors and powers of one removed, bracketed products opened, numbers summed.
     */
    public MathNode simplify() {
        if (assignments != null) return clone();
        MathNode out = new MathNode();
        double constant = 0;
        boolean hasConstant = false;
        for (Composite c0 : composites) {
            // Composite.simplified returns null for a composite that drops out, such as a zero
            // term.
            Composite c = c0.simplified();
            if (c == null) continue;
            // Plain numbers are added into one constant, which goes last. "3 + x - 5" becomes x
            // then -2, so it is written as "x - 2".
            if (c.terms.size() == 1 && c.terms.get(0) instanceof NumberValue) {
                double v = c.terms.get(0).ToDouble();
                constant += c.isNegative() ? -v : v;
                hasConstant = true;
                continue;
            }
            out.composites.add(c);
        }
        // A constant of zero is left out when other terms remain. If everything cancels, as in
        // "2-2", a single +0 is kept so the node is not empty.
        if ((hasConstant && constant != 0) || out.composites.isEmpty()) {
            out.composites.add(new Composite(constant < 0 ? "-" : "+", new NumberValue(Math.abs(constant))));
        }
        return out;
    }
    // endregion

    // region text

    public String toLatex() {
        return toLatex(DEFAULT_PRECISION);
    }

    public String toLatex(int precision) {
        if (assignments != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, MathNode> e : assignments.entrySet()) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(e.getKey()).append('=').append(e.getValue().toLatex(precision));
            }
            return sb.toString();
        }
        // Only the first composite's sign is written with no spaces: terms [-x, +2y] give "-x +
        // 2y". toString below does the same without spaces: "-x+2y".
        StringBuilder sb = new StringBuilder();
        for (Composite c : composites) {
            String t = c.toLatex(precision);
            if (sb.length() == 0) sb.append(c.isNegative() ? "-" : "");
            else sb.append(c.isNegative() ? " - " : " + ");
            sb.append(t);
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    public String toString(int precision) {
        if (assignments != null) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, MathNode> e : assignments.entrySet()) {
                if (sb.length() > 0) sb.append(',');
                sb.append(e.getKey()).append('=').append(e.getValue().toString(precision));
            }
            return sb.toString();
        }
        StringBuilder sb = new StringBuilder();
        for (Composite c : composites) {
            if (sb.length() == 0) sb.append(c.isNegative() ? "-" : "");
            else sb.append(c.isNegative() ? "-" : "+");
            sb.append(c.toString(precision));
        }
        return sb.length() == 0 ? "0" : sb.toString();
    }

    @Override
    public String toString() {
        return toString(DEFAULT_PRECISION);
    }

    /** The node's text, bracketed unless it is simple: for powers and subscripts. */
    public static String group(MathNode node, int precision) {
        String s = node.toString(precision);
        // x gives "x", while "-1", "x+1" and "x^2" get brackets. A simple node whose text starts
        // with '(' is bracketed again.
        return node.isSimple() && !s.startsWith("(") && !s.startsWith("-") ? s : "(" + s + ")";
    }
    // endregion

    @Override
    public MathNode clone() {
        // Each composite and each assignment value is cloned, so calling substitute on the copy
        // leaves this node as it was.
        MathNode n = new MathNode();
        for (Composite c : composites) n.composites.add(c.clone());
        if (assignments != null) {
            n.assignments = new LinkedHashMap<>();
            for (Map.Entry<String, MathNode> e : assignments.entrySet()) n.assignments.put(e.getKey(), e.getValue().clone());
        }
        return n;
    }

    static void addAll(List<String> out, List<String> names) {
        // Keeps first-seen order. Each contains check is a linear scan.
        for (String n : names) if (!out.contains(n)) out.add(n);
    }

    static int topLevelIndexOf(String s, char target) {
        // Any opening bracket raises depth and any closing one lowers it, without matching bracket
        // kinds. After an unmatched closer, depth stays negative and no later target is found.
        int depth = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(' || c == '{' || c == '[') depth++;
            else if (c == ')' || c == '}' || c == ']') depth--;
            else if (c == target && depth == 0) return i;
        }
        return -1;
    }

    static List<String> splitTopLevel(String s, char sep) {
        // Always returns at least one part. "a,,b" gives ["a", "", "b"], and the constructor
        // rejects the empty part.
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(' || c == '{' || c == '[') depth++;
            else if (c == ')' || c == '}' || c == ']') depth--;
            else if (c == sep && depth == 0) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        return out;
    }

    /**
     * Recursive-descent parser. Letters are single-letter variables unless they spell a function
     * (sin, sqrt, ...) or pi; a number or bracket next to a letter multiplies (2x, 3(x+1)).
     */
    static final class Parser {

        /**
         * Insertion order is the matching order: parsePrimary takes the first name that prefixes
         * the input. This is also why asin and acos come before sin and cos.
         */
        private static final Map<String, Supplier<MathBaseFuncValue>> FUNCTIONS = new LinkedHashMap<>();

        static {
            // Longer names first, so sinh is not read as sin followed by h.
            FUNCTIONS.put("sqrt", SqrtFuncValue::new);
            FUNCTIONS.put("sinh", SinhFuncValue::new);
            FUNCTIONS.put("cosh", CoshFuncValue::new);
            FUNCTIONS.put("asin", AsinFuncValue::new);
            FUNCTIONS.put("acos", AcosFuncValue::new);
            FUNCTIONS.put("atan", AtanFuncValue::new);
            FUNCTIONS.put("ceil", CeilFuncValue::new);
            FUNCTIONS.put("sin", SinFuncValue::new);
            FUNCTIONS.put("cos", CosFuncValue::new);
            FUNCTIONS.put("exp", ExpFuncValue::new);
            FUNCTIONS.put("abs", AbsFuncValue::new);
            FUNCTIONS.put("det", DetFuncValue::new);
            FUNCTIONS.put("dif", DifFuncValue::new);
        }

        private final String s;
        private int i = 0;

        Parser(String text) {
            // Normalizing happens once, and i indexes into the normalized string.
            this.s = normalize(text);
        }

        /** Writes the symbols people and LaTeX use for the ASCII ones the parser reads. */
        static String normalize(String text) {
            // LaTeX commands are replaced before backslashes are stripped. Otherwise "\cdot" would
            // be read as the letters c·d·o·t. "\arcsin" becomes "asin".
            String t = text.replace('\u00d7', '*').replace('\u00b7', '*').replace('\u00f7', '/')
                    .replace('\u2212', '-').replace("\u03c0", "pi")
                    .replace("\\cdot", "*").replace("\\times", "*").replace("\\div", "/")
                    .replace("\\left", "").replace("\\right", "").replace("\\arc", "a");
            // \frac must be rewritten while its braces are still braces. After that, all braces
            // and square brackets become parentheses, so "x^{10}" reads as x^(10).
            t = replaceFrac(t);
            return t.replace("\\", "").replace('{', '(').replace('}', ')').replace('[', '(').replace(']', ')');
        }

        /** \frac{a}{b} becomes ((a)/(b)). */
        private static String replaceFrac(String t) {
            int k;
            // Always rewrites the leftmost \frac. A \frac nested in an argument is copied as text
            // and handled on a later pass. Each pass removes one \frac, so the loop ends.
            while ((k = t.indexOf("\\frac")) >= 0) {
                int a0 = t.indexOf('{', k);
                int a1 = close(t, a0);
                int b0 = a1 < 0 ? -1 : t.indexOf('{', a1);
                int b1 = close(t, b0);
                if (a0 < 0 || a1 < 0 || b0 < 0 || b1 < 0) throw new IllegalArgumentException("Bad \\frac");
                t = t.substring(0, k) + "((" + t.substring(a0 + 1, a1) + ")/(" + t.substring(b0 + 1, b1) + "))" + t.substring(b1 + 1);
            }
            return t;
        }

        private static int close(String t, int open) {
            // Expects t[open] to be '{' and counts curly braces only. Returns -1 when open is -1
            // or the brace is never closed.
            if (open < 0) return -1;
            int depth = 0;
            for (int j = open; j < t.length(); j++) {
                if (t.charAt(j) == '{') depth++;
                else if (t.charAt(j) == '}' && --depth == 0) return j;
            }
            return -1;
        }

        /**
         * parseExpression stops at the first character that cannot continue it. Leftovers are an
         * error: in "2x)" the ')' throws.
         */
        MathNode parseAll() {
            MathNode n = parseExpression();
            skip();
            if (i < s.length()) throw new IllegalArgumentException("Unexpected '" + s.charAt(i) + "' in " + s);
            if (n.composites.isEmpty()) throw new IllegalArgumentException("Empty expression");
            return n;
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private char peek() {
            // Skips whitespace and leaves i on the returned character, so a caller consumes it
            // with i++. At the end of the text it returns '\0'.
            skip();
            return i < s.length() ? s.charAt(i) : '\0';
        }

        private void expect(char c) {
            if (peek() != c) throw new IllegalArgumentException("Expected '" + c + "' in " + s);
            i++;
        }

        /**
         * Each term takes the sign read before it: "a - b + c" gives [+a, -b, +c]. The loop stops
         * at anything other than + or -, such as ')', ',' or '|'.
         */
        MathNode parseExpression() {
            MathNode node = new MathNode();
            String op = "+";
            char c = peek();
            if (c == '+' || c == '-') {
                op = String.valueOf(c);
                i++;
            }
            while (true) {
                Composite term = parseTerm();
                term.operator = op;
                node.composites.add(term);
                c = peek();
                if (c == '+' || c == '-') {
                    op = String.valueOf(c);
                    i++;
                } else {
                    return node;
                }
            }
        }

        /**
         * These characters continue a product without '*', so "2x" and "3(x+1)" multiply. '-' is
         * not among them, so "2-x" stays a subtraction.
         */
        private boolean startsFactor(char c) {
            return Character.isLetterOrDigit(c) || c == '.' || c == '(';
        }

        /**
         * '/' makes only the next factor divide. "a/b*c" gives a·c/b, and "a/bc" also gives a·c/b,
         * because the implicit product resets div. A factor that already divides is wrapped first,
         * so its own flag is kept.
         */
        Composite parseTerm() {
            Composite c = new Composite();
            boolean div = false;
            while (true) {
                MathValue f = parseFactor();
                if (div) {
                    if (f.IsDivision) f = new NodeValue(new MathNode(f));
                    f.IsDivision = true;
                }
                c.terms.add(f);
                char ch = peek();
                if (ch == '*') {
                    i++;
                    div = false;
                } else if (ch == '/') {
                    i++;
                    div = true;
                } else if (startsFactor(ch)) {
                    div = false;
                } else {
                    return c;
                }
            }
        }

        MathValue parseFactor() {
            char ch = peek();
            // A unary minus applies to one factor, and the power binds tighter: "2*-x^2" gives
            // 2·(-(x^2)).
            if (ch == '-') {
                i++;
                return new NodeValue(new MathNode(new Composite("-", parseFactor())));
            }
            if (ch == '+') {
                i++;
                return parseFactor();
            }
            return parsePostfix(parsePrimary());
        }

        /**
         * A second power wraps the powered value, so "x^2^3" reads as (x^2)^3. A subscript is
         * accepted only before any power and only once. In "x^2_1" the '_' is left over, and
         * parseAll then throws.
         */
        private MathValue parsePostfix(MathValue p) {
            while (true) {
                char ch = peek();
                if (ch == '^') {
                    i++;
                    MathNode e = parseScript();
                    if (p.HasSuperscript() || p.IsDivision) p = new NodeValue(new MathNode(p));
                    p.Superscript = e;
                } else if (ch == '_' && !p.HasSuperscript() && !p.HasSubscript()) {
                    i++;
                    p.Subscript = parseScript();
                } else {
                    return p;
                }
            }
        }

        /** A power or subscript: a bracketed expression, or one signed number or letter. */
        private MathNode parseScript() {
            // With no bracket, only one primary is read: "x^23" takes the whole number 23, but
            // "x^ab" means x^a·b. "x^-2" is allowed.
            char ch = peek();
            if (ch == '(') {
                i++;
                MathNode n = parseExpression();
                expect(')');
                return n;
            }
            boolean negative = false;
            if (ch == '-' || ch == '+') {
                negative = ch == '-';
                i++;
            }
            MathValue v = parsePrimary();
            return new MathNode(new Composite(negative ? "-" : "+", v));
        }

        MathValue parsePrimary() {
            char ch = peek();
            // Reads digits and dots greedily. "1.2.3" fails Double.parseDouble and becomes an
            // IllegalArgumentException. There is no exponent form: "1e3" reads as 1·e·3.
            if (Character.isDigit(ch) || ch == '.') {
                int start = i;
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                try {
                    return new NumberValue(Double.parseDouble(s.substring(start, i)));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Bad number " + s.substring(start, i));
                }
            }
            if (ch == '(') {
                i++;
                MathNode n = parseExpression();
                expect(')');
                return new NodeValue(n);
            }
            // |...| becomes abs. The inner expression stops at the closing '|', because '|'
            // neither continues a sum nor starts a factor.
            if (ch == '|') {
                i++;
                MathNode n = parseExpression();
                expect('|');
                MathBaseFuncValue abs = new AbsFuncValue();
                abs.getInputs().add(n);
                return abs;
            }
            // A function name matches as a prefix, so "sinx" is sin of x. Any other letter is one
            // variable, so "xy" is x·y, and non-ASCII letters such as θ also become atoms.
            if (Character.isLetter(ch)) {
                for (Map.Entry<String, Supplier<MathBaseFuncValue>> f : FUNCTIONS.entrySet()) {
                    if (s.startsWith(f.getKey(), i)) {
                        i += f.getKey().length();
                        return parseFunction(f.getValue().get());
                    }
                }
                if (s.startsWith("pi", i)) {
                    i += 2;
                    return new Atom("pi");
                }
                i++;
                return new Atom(String.valueOf(ch));
            }
            throw new IllegalArgumentException(ch == '\0' ? "Unexpected end of " + s : "Unexpected '" + ch + "' in " + s);
        }

        /** Scripts may come before the argument (sin^2(x), dif_x(...)); a bare argument is one factor. */
        private MathValue parseFunction(MathBaseFuncValue fn) {
            // Scripts may come before the argument: "sin^2(x)" puts the power on the function, and
            // "dif_x(...)" gives the subscript. A repeated ^ or _ replaces the earlier one.
            while (peek() == '^' || peek() == '_') {
                boolean sup = s.charAt(i) == '^';
                i++;
                if (sup) fn.Superscript = parseScript(); else fn.Subscript = parseScript();
            }
            // Comma-separated arguments become separate inputs, and each is parsed up to ',' or
            // ')'.
            if (peek() == '(') {
                i++;
                while (true) {
                    fn.getInputs().add(parseExpression());
                    if (peek() == ',') {
                        i++;
                        continue;
                    }
                    expect(')');
                    break;
                }
            } else {
                // A bare argument is a single factor, so "sin 2x" reads as sin(2)·x.
                fn.getInputs().add(new MathNode(parseFactor()));
            }
            // A power may also follow the argument, as in "sin(x)^2".
            return parsePostfix(fn);
        }
    }
}
