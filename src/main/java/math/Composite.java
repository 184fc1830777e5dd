/*
 * Evaluates a term as the signed product of its factors and differentiates it into a node of
 * product-rule terms. It simplifies the term by folding constant factors into one leading
 * coefficient, and renders it as LaTeX or plain text. simplified relies on simplifyValue to tidy
 * each factor first. simplified and clone work on clones of the factors.
 */
package math;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zenvotro.mathsolver.functions.MathBaseFuncValue;

/**
 * One term of a MathNode: a sign (operator "+" or "-") and the factors it multiplies; a factor
 * with IsDivision divides instead.
 */
public class Composite implements Cloneable {

    /**
     * The sign of the whole term; any value other than "-" counts as positive.
     */
    public String operator = "+";
    public List<MathValue> terms = new ArrayList<>();

    public Composite() {
    }

    public Composite(String operator, MathValue... factors) {
        this.operator = operator;
        for (MathValue f : factors) terms.add(f);
    }

    public List<MathValue> getTerms() {
        return terms;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isNegative() {
        return "-".equals(operator);
    }

    public double toDouble(Map<String, Double> map) {
        // An empty term evaluates to 1, or to -1 with a minus sign.
        double v = 1.0;
        for (MathValue f : terms) v *= f.ToDouble(map);
        return isNegative() ? -v : v;
    }

    /** Product rule: the sum over the factors of the product with that factor differentiated. */
    public MathNode derivative(String variable) {
        MathNode out = new MathNode();
        for (int i = 0; i < terms.size(); i++) {
            // Factors without the variable differentiate to zero, so their product-rule term is
            // skipped. Differentiating x*y*x by x gives two terms, and a term with no x gives an
            // empty node.
            if (!terms.get(i).getVariables().contains(variable)) continue;
            Composite c = new Composite();
            c.operator = operator;
            for (int j = 0; j < terms.size(); j++) {
                // The derivative is wrapped in a node so that it stays a single factor beside the
                // others.
                if (j == i) c.terms.add(new NodeValue(new MathNode(terms.get(j).Derivative(variable))));
                else c.terms.add(terms.get(j).clone());
            }
            out.getComposites().add(c);
        }
        return out;
    }

    // region simplify

    /** A simplified copy, or null when the term is zero. */
    public Composite simplified() {
        Composite out = new Composite();
        out.operator = operator;
        double coef = 1.0;
        List<MathValue> pending = new ArrayList<>();
        for (MathValue f0 : terms) pending.add(simplifyValue(f0.clone()));
        // pending can grow during the loop, because a flattened bracket inserts its factors right
        // after k so they are folded in the same pass.
        for (int k = 0; k < pending.size(); k++) {
            MathValue f = pending.get(k);
            if ((f instanceof NumberValue || f instanceof NodeValue) && f.getVariables().isEmpty()) {
                double v = f.ToDouble(new HashMap<>());
                // NaN or infinite constants stay as factors instead of entering the coefficient.
                if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                    coef *= v;
                    continue;
                }
            }
            if (f instanceof NodeValue && !f.HasSuperscript() && !f.IsDivision
                    && ((NodeValue) f).node.getComposites().size() == 1 && !((NodeValue) f).node.isAssignment()) {
                // A bracketed product joins this product.
                Composite inner = ((NodeValue) f).node.getComposites().get(0);
                // Example: 2*(-(3*x)) gives coef 2, then -2 from the inner sign, then -6 after
                // folding the inner 3, and ends as operator "-" with factors [6, x].
                if (inner.isNegative()) coef = -coef;
                pending.addAll(k + 1, inner.terms);
                continue;
            }
            out.terms.add(f);
        }
        if (coef == 0) return null;
        if (coef < 0) {
            coef = -coef;
            out.operator = isNegative() ? "+" : "-";
        }
        // A coefficient of 1 is left out unless nothing else remains, so a fully constant term
        // still keeps its number.
        if (coef != 1.0 || out.terms.isEmpty()) out.terms.add(0, new NumberValue(coef));
        return out;
    }

    static MathValue simplifyValue(MathValue f) {
        if (f.HasSuperscript()) {
            MathNode s = f.Superscript.simplify();
            f.Superscript = s;
            // An exponent that simplifies to 1 is dropped, and one that simplifies to 0 turns the
            // factor into 1.
            if (s.isConstant()) {
                double e = s.toDouble();
                if (e == 1.0) f.Superscript = null;
                else if (e == 0.0) return new NumberValue(1.0);
            }
        }
        if (f instanceof MathBaseFuncValue) {
            List<MathNode> inputs = ((MathBaseFuncValue) f).getInputs();
            for (int i = 0; i < inputs.size(); i++) inputs.set(i, inputs.get(i).simplify());
            return f;
        }
        if (f instanceof NodeValue) {
            NodeValue nv = (NodeValue) f;
            nv.node = nv.node.simplify();
            List<Composite> cs = nv.node.getComposites();
            if (cs.size() == 1 && !cs.get(0).isNegative() && cs.get(0).terms.size() == 1 && !nv.node.isAssignment()) {
                MathValue inner = cs.get(0).terms.get(0);
                // Unwrapping is skipped for a divided inner factor, for an exponent on both levels
                // as in (x^2)^3, and for a negative number under an exponent, where (-2)^2 would
                // lose its brackets.
                if (!inner.IsDivision && !(nv.HasSuperscript() && inner.HasSuperscript())
                        && !(nv.HasSuperscript() && inner instanceof NumberValue && ((NumberValue) inner).value < 0)) {
                    // (x) is x, and (x)^2 is x^2.
                    if (nv.HasSuperscript()) inner.Superscript = nv.Superscript;
                    inner.IsDivision = nv.IsDivision;
                    return inner;
                }
            }
        }
        return f;
    }
    // endregion

    // region text

    public String toLatex(int precision) {
        StringBuilder num = new StringBuilder();
        StringBuilder den = new StringBuilder();
        for (MathValue f : terms) {
            boolean div = f.IsDivision;
            String s;
            if (div) {
                // The flag is cleared on a copy, so the factor itself keeps it while its text goes
                // to the denominator.
                MathValue g = f.clone();
                g.IsDivision = false;
                s = g.ToLatex(precision);
            } else {
                s = f.ToLatex(precision);
            }
            StringBuilder sb = div ? den : num;
            if (sb.length() > 0) {
                // Text that starts with a digit, minus or point gets \cdot, so 2 and 3 read as 2
                // \cdot 3 and not 2 3; other factors, such as 2 and x, are joined by a space.
                boolean numeric = !s.isEmpty() && (Character.isDigit(s.charAt(0)) || s.charAt(0) == '-' || s.charAt(0) == '.');
                sb.append(numeric ? " \\cdot " : " ");
            }
            sb.append(s);
        }
        // With only divisors the numerator is 1, so x as the only divisor gives \frac{1}{x}.
        String body = num.length() == 0 ? "1" : num.toString();
        if (den.length() > 0) body = "\\frac{" + body + "}{" + den + "}";
        return body;
    }

    public String toString(int precision) {
        StringBuilder sb = new StringBuilder();
        MathValue prev = null;
        for (MathValue f : terms) {
            String s;
            if (f.IsDivision) {
                MathValue g = f.clone();
                g.IsDivision = false;
                s = g.toString(precision);
                // Factors [2, x, y divided] read as 2x/y, and a divisor at the start reads as 1/y.
                sb.append(prev == null ? "1/" : "/").append(s);
            } else {
                s = f.toString(precision);
                if (prev != null) {
                    // 2x and 2sin(x) read as products; everything else gets a *.
                    boolean juxtapose = prev instanceof NumberValue && !prev.HasSuperscript() && !prev.IsDivision
                            && !(f instanceof NumberValue) && !s.isEmpty() && !Character.isDigit(s.charAt(0));
                    // [x, 2] reads as x*2, and a number followed by another number also gets a *.
                    if (!juxtapose) sb.append('*');
                }
                sb.append(s);
            }
            prev = f;
        }
        if (sb.length() == 0) sb.append('1');
        return sb.toString();
    }

    @Override
    public String toString() {
        return toString(MathNode.DEFAULT_PRECISION);
    }
    // endregion

    @Override
    public Composite clone() {
        Composite c = new Composite();
        c.operator = operator;
        // The copy gets its own list of cloned factors, so adding to or removing from its list
        // leaves this term alone.
        for (MathValue f : terms) c.terms.add(f.clone());
        return c;
    }
}
