/*
 * Represents one signed product of factors, such as 2*x^2/sin(y), and does algebra on it: parsing
 * from marked-up text, evaluation, substitution, root reduction, cancelling equal factors,
 * splitting fractions and differentiation. Each factor is spread over five parallel lists (value,
 * type, power, base, connector) that are changed together, and one sign covers the whole product.
 * normalizeConnectors keeps the connector rule: index 0 holds NONE, later factors hold TIMES or
 * DIVIDE, and a leading division gets a 1 put in front. Parsing resolves marker keys through the
 * shared StepRecorder's steps2 tables, and clone goes through toString and parse, so printing and
 * parsing must stay in step.
 */
package algebra;

import algebra.terms.AbsTerm;
import algebra.terms.ArcCosTerm;
import algebra.terms.ArcSinTerm;
import algebra.terms.ArcTanTerm;
import algebra.terms.Atom;
import algebra.terms.CosTerm;
import algebra.terms.CubeRootTerm;
import algebra.terms.ExpTerm;
import algebra.terms.LogTerm;
import algebra.terms.Root;
import algebra.terms.SinTerm;
import algebra.terms.TanTerm;
import app.helpers.ArrayUtil;
import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static algebra.Polynomial.TermType.*;

/**
 * Factor i is terms[i] of kind termTypes[i], raised to powers[i] when that is not null, with
 * bases[i] as an extra argument, and joined to the factors before it by connectors[i]; sign
 * multiplies the whole product once.
 */
public class Polynomial {
    public static TermType[] constantTypes = new TermType[]{TermType.ZERO, TermType.INTEGER, TermType.DOUBLE};
    /**
     * The five lists are parallel: every insert, remove or rebuild below touches all of them at
     * the same index, and reading a factor means reading all five at that index.
     */
    private List terms = new ArrayList();
    private List connectors = new ArrayList();
    private List termTypes = new ArrayList();
    /**
     * A null entry means the factor has no exponent and counts as power 1; powerOf reports it as
     * "1" and evaluateTerms skips Math.pow for it.
     */
    private List powers = new ArrayList();
    /**
     * A base reaches LogTerm at parse time and takes part in matching in containsTerm and
     * removeMatchingTerm; for most factors it is null.
     */
    private List bases = new ArrayList();
    // sign of the overall polynomial
    private String sign = "";
    /**
     * Supplies the steps2 tables that parse uses to turn marker keys into expressions, and
     * receives recordStep calls from notifyChanged; it may be null for polynomials parsed from
     * plain text.
     */
    public StepRecorder workspace;

    /**
     * Maps NONE and TIMES to DIVIDE and DIVIDE to TIMES. The result is never NONE, so a caller
     * that writes it at index 0 must normalize afterwards.
     */
    public static Polynomial.Connector invertConnector(Polynomial.Connector c) {
        if (c.equals(Polynomial.Connector.NONE) || c.equals(Polynomial.Connector.TIMES)) {
            return Polynomial.Connector.DIVIDE;
        } else {
            return Polynomial.Connector.TIMES;
        }
    }

    // evaluate everything and put the product back into terms[]
    private void collapse(Map unknowns) {
        // Once evaluateTerms has run, every factor is a plain Double with its power already
        // applied and its power cleared, so the loop below only has to multiply or divide numbers.
        evaluateTerms(unknowns);
        double product = 1;
        int count = size();
        for (int i = 0; i < count; i++) {
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            // The first factor carries NONE and is multiplied into the starting value 1, so
            // product begins as that factor's value.
            if (connector.equals(Polynomial.Connector.NONE)
                    || connector.equals(Polynomial.Connector.TIMES)) {
                product = product * MathUtil.toNumber(terms.get(i));
            } else {
                product = product / MathUtil.toNumber(terms.get(i));
            }
        }
        if (sign.equals(ExprUtils.minus)) {
            product = product * -1;
        }
        // setToNumber discards every factor. For example, 2/3 with sign minus becomes sign minus
        // and the single DOUBLE factor 0.666....
        setToNumber(product);
        notifyChanged();
    }

    // evaluate every term to a number, e.g. log(2), sin(3)
    private void evaluateTerms(Map unknowns) {
        // Powers are evaluated with the same unknowns before the loop reads power.singleValue()
        // for each factor.
        evaluatePowers(unknowns);
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            Object object = terms.get(i);
            TermType type = (TermType) termTypes.get(i);
            double number = 1;
            // A numeric term is read back through its text, which works for an Integer as well as
            // a Double.
            if (ArrayUtil.contains(constantTypes, type)) {
                number = Double.valueOf(object.toString());
            } else if (type.equals(TermType.EXPRESSION)) {
                number = ((Expression) object).evaluateWith(unknowns);
            } else if (type.equals(TermType.UNKNOWN)) {
                // An unknown is looked up by its one-letter name; the map value must be a Double,
                // and the name must be present, because unboxing a missing entry throws
                // NullPointerException.
                number = (Double) unknowns.get(object.toString());
            } else if (type.equals(TermType.SIN)) {
                SinTerm s = (SinTerm) object;
                number = s.evaluate(unknowns);
            } else if (type.equals(TermType.SINA)) {
                ArcSinTerm s = (ArcSinTerm) object;
                number = s.evaluate(unknowns);
            } else if (type.equals(TermType.COS)) {
                CosTerm c = (CosTerm) object;
                number = c.evaluate(unknowns);
            } else if (type.equals(TermType.COSA)) {
                ArcCosTerm c = (ArcCosTerm) object;
                number = c.evaluate(unknowns);
            } else if (type.equals(TermType.TAN)) {
                TanTerm t = (TanTerm) object;
                number = t.evaluate(unknowns);
            } else if (type.equals(TermType.TANA)) {
                ArcTanTerm t = (ArcTanTerm) object;
                number = t.evaluate(unknowns);
            } else if (type.equals(TermType.SQR)) {
                Root r = (Root) object;
                number = r.evaluate(unknowns);
            } else if (type.equals(TermType.SQR3)) {
                CubeRootTerm r = (CubeRootTerm) object;
                number = r.evaluate(unknowns);
            } else if (type.equals(TermType.EXP)) {
                ExpTerm e = (ExpTerm) object;
                number = e.evaluate(unknowns);
            } else if (type.equals(TermType.LOG)) {
                LogTerm l = (LogTerm) object;
                number = l.evaluate(unknowns);
            } else if (type.equals(TermType.ABS)) {
                AbsTerm a = (AbsTerm) object;
                number = a.evaluate(unknowns);
            }
            // The power is applied here and then cleared below, so a later collapse or print does
            // not raise the number a second time.
            if (power != null) {
                number = Math.pow(number, power.singleValue());
            }
            // Results within tinyEpsilon of zero become exactly 0, so they take the ZERO kind
            // below rather than printing as a tiny DOUBLE.
            if (Math.abs(number) < ExprUtils.tinyEpsilon) {
                number = 0;
            }
            terms.set(i, number);
            powers.set(i, null);
            // The same choice as typeOf: 0 gives ZERO, 4.0 gives INTEGER because floor equals
            // ceil, 2.5 gives DOUBLE. An INTEGER set here holds a Double object.
            TermType t = DOUBLE;
            if (number == 0) {
                t = ZERO;
            } else if (Math.floor(number) == Math.ceil(number)) {
                t = INTEGER;
            }
            termTypes.set(i, t);
        }
        notifyChanged();
    }

    /**
     * Copies each caller list into a typed array and builds this polynomial's lists from those
     * arrays with MathUtil.asList, so the caller's List objects are not kept, though the term
     * objects inside are shared. An element of the wrong class makes toArray throw
     * ArrayStoreException.
     */
    private void setAll(List terms, List termTypes, List powers,
                        List bases, List connectors, String sign, StepRecorder w) {
        Object[] objArray = new Object[terms.size()];
        Polynomial.TermType[] typesArray = new Polynomial.TermType[objArray.length];
        Expression[] expsArray = new Expression[objArray.length];
        Expression[] basesArray = new Expression[objArray.length];
        Polynomial.Connector[] connectorsArray = new Polynomial.Connector[objArray.length];
        terms.toArray(objArray);
        termTypes.toArray(typesArray);
        powers.toArray(expsArray);
        bases.toArray(basesArray);
        connectors.toArray(connectorsArray);
        this.terms = MathUtil.asList(objArray);
        this.termTypes = MathUtil.asList(typesArray);
        this.powers = MathUtil.asList(expsArray);
        this.bases = MathUtil.asList(basesArray);
        this.connectors = MathUtil.asList(connectorsArray);
        // A null sign means plus; no check rejects other strings here, unlike setSign.
        this.sign = sign == null ? ExprUtils.plus : sign;
        workspace = w;
        // Repairs a leading TIMES or DIVIDE and any NONE after index 0 that the caller's connector
        // list may contain.
        normalizeConnectors();
    }

    // evaluate every power with the given values of the unknowns
    private void evaluatePowers(Map unknowns) {
        // Calls evaluateWith on each non-null power; the value it returns is not used here, so
        // evaluateTerms sees only what that call leaves in the power.
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            power = (Expression) powers.get(i);
            if (power != null) {
                power.evaluateWith(unknowns);
            }
            if (power != null) {
                power.evaluateWith(unknowns);
            }
        }
        notifyChanged();
    }

    /**
     * The map must hold the keys "items", "powers", "types", "connectors" and "bases", each a list
     * of the same length; a missing key makes the size or toArray call throw NullPointerException.
     */
    private void setFromMap(Map map, String sign, StepRecorder w) {
        List objs = (List) map.get("items");
        List exps = (List) map.get("powers");
        List types = (List) map.get("types");
        List connectors = (List) map.get("connectors");
        List strs = (List) map.get("bases");
        Object[] objArray = new Object[objs.size()];
        Polynomial.TermType[] typesArray = new Polynomial.TermType[objArray.length];
        Expression[] expsArray = new Expression[objArray.length];
        Expression[] basesArray = new Expression[objArray.length];
        Polynomial.Connector[] connectorsArray = new Polynomial.Connector[objArray.length];
        objs.toArray(objArray);
        types.toArray(typesArray);
        exps.toArray(expsArray);
        strs.toArray(basesArray);
        connectors.toArray(connectorsArray);
        this.terms = MathUtil.asList(objArray);
        this.termTypes = MathUtil.asList(typesArray);
        this.powers = MathUtil.asList(expsArray);
        this.bases = MathUtil.asList(basesArray);
        this.connectors = MathUtil.asList(connectorsArray);
        this.sign = sign == null ? ExprUtils.plus : sign;
        this.workspace = w;
        normalizeConnectors();
    }

    /**
     * Builds a new product starting from 1: an EXPRESSION factor with no power, or a bare power of
     * exactly 1, is sorted and factorized and its "jointerm" is multiplied in, while every other
     * factor is appended unchanged. combineLikeTerms then drops the starting 1 and any other
     * factor of 1.
     */
    private Polynomial flatten() {
        Polynomial p = new Polynomial("1", workspace);
        int count = size();
        for (int i = 0; i < count; i++) {
            TermType type = (TermType) termTypes.get(i);
            Expression power = (Expression) powers.get(i);
            Expression base = (Expression) bases.get(i);
            Object obj = terms.get(i);
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            if ((type == EXPRESSION) && (power == null || (power.isSingleBareTerm() && power.singleValue() == 1))) {
                Expression e = (Expression) obj;
                Map map = e.sortTerms().factorize();
                Polynomial jointerm = (Polynomial) map.get("jointerm");
                p.multiply(jointerm);
            } else {
                p.addTerm(obj, type, power, base, connector);
            }
        }
        p.combineLikeTerms();
        return p;
    }


    /**
     * Only a NONE after index 0 changes, to TIMES. At index 0 any connector passes through, so a
     * leading TIMES or DIVIDE is left for normalizeConnectors.
     */
    public static Polynomial.Connector normalizeConnector(Polynomial.Connector c, int index) {
        return index > 0 && c == Polynomial.Connector.NONE ? Polynomial.Connector.TIMES : c;
    }

    /**
     * Looks for a factor of the same kind with a compatible connector and equal power and base,
     * then compares the values: numbers through MathUtil.toNumber, unknowns by name, expressions
     * and atoms by equals. Returns at the first match, so duplicates are not counted.
     */
    private boolean containsTerm(Object o, Expression pow, Expression base, TermType t, Polynomial.Connector con) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Object obj = terms.get(i);
            Expression power = (Expression) powers.get(i);
            Expression base2 = (Expression) bases.get(i);
            TermType type = (TermType) termTypes.get(i);
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            if (t.equals(type) && connectorsCompatible(con, connector)
                    && Expression.objectsEqual(pow, power)
                    && Expression.objectsEqual(base, base2)) {
                boolean result;
                if (ArrayUtil.contains(constantTypes, t)) {
                    result = MathUtil.toNumber(o).equals(MathUtil.toNumber(obj));
                } else if (t.equals(TermType.UNKNOWN)) {
                    result = o.toString().equals(obj.toString());
                } else if (t.equals(TermType.EXPRESSION)) {
                    result = ((Expression) o).equals(((Expression) obj));
                } else {
                    result = ((Atom) o).equals(((Atom) obj));
                }
                if (result) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * Goes through text, so -3.0 becomes "-3.0", which parse reads whole with Double.parseDouble
     * and hands to setToNumber: sign minus, factor 3.0 of kind INTEGER.
     */
    public static Polynomial ofNumber(double num) {
        return new Polynomial("" + num);
    }

    public static Polynomial ofExpression(Expression e) {
        return new Polynomial(e);
    }

    /**
     * A Polynomial is returned as the same object, not a copy; an Expression becomes a single
     * EXPRESSION factor; anything else is parsed from its toString with no workspace. A null
     * argument throws at getClass.
     */
    public static Polynomial wrap(Object o) {
        Polynomial result;
        if (Polynomial.class.isAssignableFrom(o.getClass())) {
            result = (Polynomial) o;
        } else if (Expression.class.isAssignableFrom(o.getClass())) {
            result = new Polynomial((Expression) o);
        } else {
            result = new Polynomial(o.toString());
        }
        return result;
    }

    public static Polynomial ofString(String s) {
        return new Polynomial(s);
    }

    /**
     * 0 gives ZERO, any whole number gives INTEGER (3.0 and -4.0 both do), anything else gives
     * DOUBLE (-2.5).
     */
    public static TermType typeOf(double number) {
        TermType t = DOUBLE;
        if (number == 0) {
            t = ZERO;
        } else if (Math.floor(number) == Math.ceil(number)) {
            t = INTEGER;
        }
        return t;
    }

    /**
     * Moves a factor across the fraction bar without changing its value: the power is negated (a
     * missing power becomes -1) and the connector flips. For example /x becomes *x^(-1), and *x
     * becomes /x^(-1). A DIVIDE at index 0 becomes NONE, not TIMES.
     */
    private void invertPowerAt(int index) {
        if (powers.get(index) != null) {
            powers.set(index, ((Expression) powers.get(index)).negate());
        } else {
            powers.set(index, Expression.fromDouble(MathUtil.toNumber(-1)));
        }
        if (connectors.get(index) == Polynomial.Connector.DIVIDE) {
            if (index == 0) {
                connectors.set(index, Polynomial.Connector.NONE);
            } else {
                connectors.set(index, Polynomial.Connector.TIMES);
            }
        } else {
            connectors.set(index, Polynomial.Connector.DIVIDE);
        }
        normalizeConnectors();
    }

    /**
     * An item may carry an exponent key between a pair of tildeMarker and a base key between a
     * pair of atMarker; the first match of each is cut out of the item. Returns three strings:
     * what is left, the exponent key or "", and the base key or "".
     */
    private static List splitTerm(String item) {
        List parts = new ArrayList();
        String exp = "";
        String baseKey = "";
        if (item.contains(Expression.tildeMarker)) {
            Pattern pattern = Expression.compilePattern(Expression.tildeMarker + "\\w+" + Expression.tildeMarker);
            Matcher matcher = pattern.matcher(item);
            matcher.find();
            // String.replace removes every copy of the matched key, so a repeated key disappears
            // entirely.
            item = item.replace(matcher.group(0), "");
            exp = matcher.group(0);
        }
        if (item.contains(Expression.atMarker)) {
            Pattern pattern = Expression.compilePattern(Expression.atMarker + "\\w+" + Expression.atMarker);
            Matcher matcher = pattern.matcher(item);
            matcher.find();
            item = item.replace(matcher.group(0), "");
            baseKey = matcher.group(0);
        }
        parts.add(item);
        parts.add(exp);
        parts.add(baseKey);
        return parts;
    }

    /**
     * Builds the text obj^(pow) used in the workings of differentiate; an expression goes through
     * toStringSingleBracketed so its brackets come out as that method writes them.
     */
    private String powerString(Object obj, Expression pow, TermType type) {
        String str = obj.toString();
        if (type == EXPRESSION) {
            str = ((Expression) obj).toStringSingleBracketed();
        }
        return str + "^" + "(" + pow.toString() + ")";
    }

    /**
     * Wraps a clone of the expression as the one factor and takes the expression's context as the
     * workspace, so later parsing and cloning use the same steps2 tables.
     */
    public Polynomial(Expression expression) {
        this.terms.add(expression.clone());
        this.termTypes.add(EXPRESSION);
        this.powers.add(null);
        this.bases.add(null);
        this.connectors.add(Polynomial.Connector.NONE);
        this.sign = ExprUtils.plus;
        this.workspace = expression.context;
        normalizeConnectors();
    }

    /**
     * Builds from the five-key map described at setFromMap, with sign plus.
     */
    public Polynomial(Map m, StepRecorder w) {
        setFromMap(m, null, w);
    }

    /**
     * No workspace is set; clone makes a silent one when it needs it.
     */
    public Polynomial(List terms, List t2, List e,
                      List bases, List con) {
        // The sign passed is null, so setAll makes it plus.
        setAll(terms, t2, e, bases, con, null, null);
    }

    /**
     * Same as the constructor above but with a chosen sign and workspace; a null sign still
     * becomes plus.
     */
    public Polynomial(List terms, List t2, List e,
                      List bases, List con,
                      String sign, StepRecorder w) {
        setAll(terms, t2, e, bases, con, sign, w);
    }

    public Polynomial(String str) {
        // With no workspace only plain numbers and single letters can be parsed; any marker or
        // exponent key dereferences workspace.steps2 and throws NullPointerException.
        this.parse(str, null);
    }

    public Polynomial(String str, StepRecorder w) {
        // Parses with the given workspace, whose steps2 tables must already hold every marker key
        // in str.
        this.parse(str, w);
    }

    /**
     * True when neither connector divides, so NONE and TIMES count as the same, or when both are
     * equal. For example (NONE, TIMES) and (DIVIDE, DIVIDE) are compatible, (TIMES, DIVIDE) is
     * not.
     */
    public static boolean connectorsCompatible(Polynomial.Connector x, Polynomial.Connector y) {
        return !x.equals(Polynomial.Connector.DIVIDE) && !y.equals(Polynomial.Connector.DIVIDE) || x.equals(y);
    }

    /**
     * Replaces every factor with one number and keeps the sign apart from it: -2.5 gives sign
     * minus and a DOUBLE 2.5, 0 gives an Integer 0 of kind ZERO, and 7.0 gives a Double 7.0 of
     * kind INTEGER.
     */
    private void setToNumber(double number) {
        // reset also blanks the sign, which is set again just below.
        reset();
        powers.add(null);
        bases.add(null);
        connectors.add(Polynomial.Connector.NONE);
        sign = ExprUtils.plus;
        if (number < 0) {
            sign = ExprUtils.minus;
        }
        number = Math.abs(number);
        if (number == 0) {
            terms.add(0);
            termTypes.add(ZERO);
        } else if (Math.floor(number) == Math.ceil(number)) {
            terms.add(number);
            termTypes.add(INTEGER);
        } else {
            terms.add(number);
            termTypes.add(DOUBLE);
        }
    }

    /**
     * Only an EXPRESSION made of exactly one term, which is itself a product, is expanded: that
     * product is cloned, expanded recursively and spliced in place of the factor under the
     * factor's connector. Returns how many factors were gained so the caller can shift its index;
     * a factor (2*x*y) becomes three factors and returns 2.
     */
    private int expandAt(int index) {
        Expression exp = (Expression) terms.get(index);
        TermType type = (TermType) termTypes.get(index);
        Expression power = (Expression) powers.get(index);
        Polynomial.Connector con = (Polynomial.Connector) connectors.get(index);
        if (exp.termCount() != 1) {
            return 0;
        }
        Polynomial p = ((Polynomial) exp.termList().get(0)).clone();
        int before = p.size();
        p.expandExpressions();
        int after = p.size();
        // With a power and a negative inner product the factor stays one bracket, rebuilt from the
        // expanded product, because the minus cannot in general be taken out from under the power.
        if (power != null && p.sign.equals(ExprUtils.minus)) {
            terms.set(index, Expression.fromTerm(p));
            return 0;
        } else if (power != null) {
            // Gives every inner factor the outer power, so (a*b)^2 becomes a^2*b^2 once spliced
            // in.
            p.multiplyPowers(power);
        }
        int sizeBefore = size();
        removeAt(index);
        insertAt(index, p, con);
        return size() - sizeBefore;
    }

    /**
     * Decides the kind from the text of part and appends only the term and its kind; the caller
     * has already appended connector, power and base for this factor. The checks run in order and
     * the first match wins.
     */
    private TermType addParsedTerm(String part, Polynomial.Connector con, Expression power, Expression base, int numItems) {
        TermType type = ZERO;
        // Integer text is stored as an Integer: "7" gives 7 of kind INTEGER, "0" gives kind ZERO.
        if (ArrayUtil.isInteger(part)) {
            int v = Integer.valueOf(part);
            type = INTEGER;
            if (v == 0) {
                type = ZERO;
            }
            terms.add(v);
        } else if (ArrayUtil.isDecimal(part)) {
            double v = Double.valueOf(part);
            type = DOUBLE;
            if (v == 0) {
                type = ZERO;
            }
            terms.add(v);
        } else if (part.contains(Expression.pipeMarker + Expression.xMarker)) {
            type = EXPRESSION;
            terms.add(workspace.steps2.groups.get(part));
        } else if (part.contains(Expression.hashMarker + Expression.markerS)) {
            type = SIN;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom term = new SinTerm(e);
            terms.add(term);
        } else if (part.contains(Expression.hashMarker + Expression.markerF)) {
            type = SINA;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom term = new ArcSinTerm(e);
            terms.add(term);
        } else if (part.contains(Expression.hashMarker + Expression.markerC)) {
            type = COS;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom term = new CosTerm(e);
            terms.add(term);
        } else if (part.contains(Expression.hashMarker + Expression.markerG)) {
            type = COSA;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom term = new ArcCosTerm(e);
            terms.add(term);
        } else if (part.contains(Expression.hashMarker + Expression.markerT)) {
            type = TAN;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom term = new TanTerm(e);
            terms.add(term);
        } else if (part.contains(Expression.hashMarker + Expression.markerH)) {
            type = TANA;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom term = new ArcTanTerm(e);
            terms.add(term);
        } else if (part.contains(Expression.hashMarker + Expression.markerE)) {
            type = EXP;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom t = new ExpTerm(e);
            terms.add(t);
        } else if (part.contains(Expression.hashMarker + Expression.markerQ)) {
            type = SQR;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom t = new Root(e);
            terms.add(t);
        } else if (part.contains(Expression.hashMarker + Expression.markerR)) {
            type = SQR3;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom t = new CubeRootTerm(e);
            terms.add(t);
        } else if (part.contains(Expression.hashMarker + Expression.markerL)) {
            type = LOG;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            // A log is the only function that takes the parsed base as well as its argument.
            Atom l = new LogTerm(e, base);
            terms.add(l);
        } else if (part.contains(Expression.hashMarker + Expression.markerA)) {
            type = ABS;
            Expression e = (Expression) workspace.steps2.expressions.get(part);
            Atom t = new AbsTerm(e);
            terms.add(t);
        } else if (Pattern.compile("^[a-z]$", Pattern.CASE_INSENSITIVE).matcher(part).find()) {
            type = UNKNOWN;
            terms.add(part);
        } else {
            throw new IllegalArgumentException("Invalid Term");
        }
        termTypes.add(type);
        return type;
    }

    /**
     * Builds the factor that differentiate places beside the power for the value of a term: 1 for
     * an unknown, 0 for a number, a clone of an expression after splitByVariable, or what the
     * Atom's toExpression returns. workings is cleared first and then filled by this call.
     */
    private Expression buildTermExpression(TermType type, Object obj, String variable, List workings) {
        Expression termE;
        workings.clear();
        if (type == UNKNOWN) {
            termE = new Expression("1");
        } else if (type == EXPRESSION) {
            termE = ((Expression) obj).clone();
            termE.splitByVariable(variable);
        } else if (ArrayUtil.contains(constantTypes, type)) {
            workings.add("0");
            termE = new Expression("0");
        } else {
            Atom t = (Atom) obj;
            termE = t.toExpression(variable, workings);
        }
        return termE;
    }

    /**
     * One-sided check: each factor of p must be found in this by containsTerm, and the signs must
     * match; equals runs it in both directions. Two constants with the same value match at once,
     * whatever their signs.
     */
    public boolean equivalentTo(Polynomial p) {
        if (isConstant() && p.isConstant() && constantValue() == p.constantValue()) {
            return true;
        } else if (!sign.equals(p.getSign())) {
            return false;
        }
        int count = p.size();
        for (int i = 0; i < count; i++) {
            Object obj = p.getTerms().get(i);
            Expression power = (Expression) p.getPowers().get(i);
            Expression base = (Expression) p.getBases().get(i);
            TermType type = (TermType) p.getTypes().get(i);
            Polynomial.Connector connector = (Polynomial.Connector) p.getConnectors().get(i);
            boolean result = containsTerm(obj, power, base, type, connector);
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites all five entries at index; a NONE after index 0 becomes TIMES, and the final
     * normalize repairs index 0.
     */
    public void setTerm(int index, Object term, TermType termType, Expression power,
                        Expression base, Polynomial.Connector connector) {
        connector = normalizeConnector(connector, index);
        terms.set(index, term);
        powers.set(index, power);
        bases.set(index, base);
        termTypes.set(index, termType);
        connectors.set(index, connector);
        normalizeConnectors();
    }

    /**
     * Changes this polynomial: collapse leaves one numeric factor, and firstValue applies the sign
     * to it. For example 2*x with x mapped to 3.0 becomes the single factor 6.0 and returns 6.0.
     */
    public double evaluate(Map unknowns) {
        collapse(unknowns);
        return firstValue();
    }

    /**
     * Rounds DOUBLE factors to scale places and recurses into powers, expressions and atoms;
     * zeros, integers and unknowns fall into the empty branch and are left as they are.
     */
    public void roundNumbers(int scale) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Object obj = terms.get(i);
            TermType type = (TermType) termTypes.get(i);
            Expression exp = (Expression) powers.get(i);
            if (exp != null) {
                exp.roundNumbers(scale);
            }
            if (type.equals(DOUBLE)) {
                terms.set(i, MathUtil.roundTo(MathUtil.toNumber(obj), scale));
            } else if (type.equals(EXPRESSION)) {
                Expression e = (Expression) obj;
                if (e != null) {
                    e.roundNumbers(scale);
                }
            } else if (ArrayUtil.contains(constantTypes, type)
                    || type == EXPRESSION || type == UNKNOWN) {
            } else {
                Atom t = (Atom) obj;
                t.roundNumbers(scale);
            }
        }
    }

    /**
     * Rewrites a cube root raised to a whole power with an absolute value of 3 or more as whole
     * copies of its radicand plus a leftover root: cbrt(a)^7 gives a*a*cbrt(a), cbrt(a)^5 gives
     * a*cbrt(a)^2. A negative power divides instead, so *cbrt(a)^(-4) gives /a/cbrt(a).
     */
    public void reduceCubeRoots() {
        int index;
        Atom t;
        Expression exponent;
        Polynomial.Connector connector;
        Expression base;
        if (!containsType(SQR3)) {
            return;
        }
        // indexOf always finds the first SQR3 factor, and the method returns at the first one it
        // cannot reduce, including a leftover root it has just inserted, so later cube roots wait
        // for another call.
        while ((index = termTypes.indexOf(SQR3)) >= 0) {
            connector = (Polynomial.Connector) connectors.get(index);
            exponent = (Expression) powers.get(index);
            base = (Expression) bases.get(index);
            t = (Atom) terms.get(index);
            if (exponent == null || !exponent.isSingleBareTerm()
                    || typeOf(exponent.singleValue()) != INTEGER) {
                return;
            }
            int intExp = MathUtil.toInt(exponent.singleValue());
            if (Math.abs(intExp) < 3) {
                return;
            }
            // A negative exponent is turned into division by flipping the connector, after which
            // the absolute value is used; a factor that was divided by a negative power becomes
            // multiplied.
            if (intExp < 0 && connector == Polynomial.Connector.DIVIDE) {
                connector = Polynomial.Connector.TIMES;
            } else if (intExp < 0) {
                connector = Polynomial.Connector.DIVIDE;
            }
            int power = Math.abs(intExp) / 3;
            int remainder = Math.abs(intExp) % 3;
            List terms = new ArrayList();
            List exps = new ArrayList();
            List bases = new ArrayList();
            List connectors = new ArrayList();
            List types = new ArrayList();
            for (int i = 0; i < power; i++) {
                // Each whole group of three roots becomes the radicand as a plain EXPRESSION
                // factor under the same connector and base.
                terms.add(t.expression.clone());
                exps.add(null);
                bases.add(base);
                connectors.add(connector);
                types.add(EXPRESSION);
            }
            if (remainder == 1) {
                terms.add(t);
                exps.add(null);
                bases.add(base);
                connectors.add(connector);
                types.add(SQR3);
            } else if (remainder == 2) {
                terms.add(t);
                exps.add(new Expression(remainder + "", true));
                bases.add(base);
                connectors.add(connector);
                types.add(SQR3);
            }
            // The original factor goes first, then the replacements are inserted at the same
            // index, so order in the product is kept.
            removeAt(index);
            insertTermLists(index, terms, types, exps, bases, connectors);
        }
    }

    public void parse(String str, StepRecorder w) {
        // The workspace is set before anything else because parsing marker keys reads
        // workspace.steps2.
        workspace = w;
        try {
            // A plain number such as "-3" or "2.5" is taken whole, so its sign goes through
            // setToNumber and not through the sign-character branch below.
            double number = Double.parseDouble(str);
            setToNumber(number);
        } catch (Exception ex) {
            // Only reached for text that is not a plain number; an empty string throws
            // StringIndexOutOfBoundsException here. A leading plus or minus becomes the sign and
            // is cut off.
            String first = str.charAt(0) + "";
            if (first.equals(ExprUtils.plus)
                    || first.equals(ExprUtils.minus)) {
                sign = first;
                str = str.substring(1);
            } else {
                sign = ExprUtils.plus;
            }
            // Putting a space before each operator makes every item after the first begin with its
            // operator, so "x*y/z" splits into "x", "*y" and "/z" with connectors NONE, TIMES and
            // DIVIDE.
            str = str.replace(ExprUtils.times, " " + ExprUtils.times);
            str = str.replace(ExprUtils.slash, " " + ExprUtils.slash);
            String[] termsOfPolynomial = str.split("\\s+");
            int numItems = termsOfPolynomial.length;
            int index = 0;
            for (String item : termsOfPolynomial) {
                // Extra whitespace produces empty items, which are skipped without moving index.
                if (item.length() == 0) {
                } else {
                    Polynomial.Connector con;
                    if (index == 0) {
                        con = Polynomial.Connector.NONE;
                    } else {
                        char prefix = item.charAt(0);
                        if (String.valueOf(prefix).equals(ExprUtils.times)) {
                            item = item.substring(1);
                            con = Polynomial.Connector.TIMES;
                        } else {
                            // Any first character other than the times sign is dropped and read as
                            // division.
                            item = item.substring(1);
                            con = Polynomial.Connector.DIVIDE;
                        }
                    }
                    List itemParts = splitTerm(item);
                    String part = (String) itemParts.get(0);
                    String expKey = (String) itemParts.get(1);
                    String baseKey = (String) itemParts.get(2);
                    // An item that held only marker keys adds no factor; nothing has been appended
                    // for it yet, so the lists stay parallel.
                    if (part.length() == 0) {
                        continue;
                    }
                    // Items are appended to the lists already present; the constructors start from
                    // empty lists, so parse adds to whatever this polynomial already holds.
                    connectors.add(con);
                    if (expKey.equals("")) {
                        powers.add(null);
                    } else {
                        powers.add((Expression) workspace.steps2.expressions.get(expKey));
                    }
                    if (baseKey.equals("")) {
                        bases.add(null);
                    } else {
                        bases.add((Expression) workspace.steps2.expressions.get(baseKey));
                    }
                    // The power and base just appended are passed on so a log factor can be built
                    // with its base.
                    addParsedTerm(part, con, (Expression) powers.get(powers.size() - 1),
                            (Expression) bases.get(bases.size() - 1), numItems);
                    index++;
                }
            }
            this.normalizeConnectors();
        }
    }

    // reduce square and cube roots and return the steps if anything changed
    public List simplifySteps() {
        // Compares printed text before and after to see whether either reduction changed anything.
        String before = this.toString();
        List steps = new ArrayList();
        reduceSquareRoots();
        reduceCubeRoots();
        if (!before.equals(this.toString())) {
            steps.addAll(steps());
        }
        return steps;
    }

    /**
     * Two constants always share a base; otherwise the parts left after dropping plain numbers are
     * compared, so 3*x and 5*x both reduce to x and match.
     */
    public boolean sharesBaseWith(Polynomial p) {
        if (isConstant() && p.isConstant()) {
            return true;
        } else {
            Polynomial nonConstantWhole1 = nonConstantPart();
            Polynomial nonConstantWhole2 = p.nonConstantPart();
            return Expression.objectsEqual(nonConstantWhole1, nonConstantWhole2);
        }
    }

    /**
     * Like reduceCubeRoots with 2: sqrt(a)^5 gives a*a*sqrt(a) and sqrt(a)^4 gives a*a, a negative
     * exponent divides, and a zero exponent removes the factor since no replacements are built.
     * Power 1 or -1 leaves the loop for the final simplifyRoot below.
     */
    public void reduceSquareRoots() {
        int index;
        Atom t;
        if (!containsType(SQR)) {
            return;
        }
        while (true) {
            index = termTypes.indexOf(SQR);
            if (index < 0) {
                return;
            }
            Polynomial.Connector con = (Polynomial.Connector) connectors.get(index);
            Expression exp = (Expression) powers.get(index);
            Expression base = (Expression) bases.get(index);
            t = (Atom) terms.get(index);
            // A root with no power, or with a power that is not a whole number, is handed to
            // simplifyRoot, and the method ends whether or not that root changed.
            if (exp == null || !exp.isSingleBareTerm()
                    || typeOf(exp.singleValue()) != INTEGER) {
                Polynomial sr = t.simplifyRoot();
                if (sr != null) {
                    removeAt(index);
                    insertAt(index, sr, con);
                }
                return;
            }
            int intExp = MathUtil.toInt(exp.singleValue());
            if (Math.abs(intExp) == 1) break;
            if (intExp < 0 && con == Polynomial.Connector.DIVIDE) {
                con = Polynomial.Connector.TIMES;
            } else if (intExp < 0) {
                con = Polynomial.Connector.DIVIDE;
            }
            // For example an exponent of 5 gives power 2 and remainder 1: two radicand factors and
            // one bare root.
            int power = Math.abs(intExp) / 2;
            int remainder = Math.abs(intExp) % 2;
            List terms = new ArrayList();
            List exps = new ArrayList();
            List bases = new ArrayList();
            List connectors = new ArrayList();
            List types = new ArrayList();
            for (int i = 0; i < power; i++) {
                terms.add(t.expression.clone());
                exps.add(null);
                bases.add(base);
                connectors.add(con);
                types.add(EXPRESSION);
            }
            if (remainder == 1) {
                terms.add(t);
                exps.add(null);
                bases.add(base);
                connectors.add(con);
                types.add(SQR);
            }
            // With no replacements, as for exponent 0, insertTermLists returns at once and the
            // factor is simply gone; the loop then looks for the next square root.
            removeAt(index);
            insertTermLists(index, terms, types, exps, bases, connectors);
        }
        // Reached only through the break, so index and t still name a root whose power is a bare 1
        // or -1.
        Polynomial sr = t.simplifyRoot();
        if (sr != null) {
            // A root divided by, or raised to -1, stays a divisor once simplified.
            Polynomial.Connector con = (Polynomial.Connector) connectors.get(index);
            if (MathUtil.toInt(((Expression) powers.get(index)).singleValue()) < 0) {
                con = con == Polynomial.Connector.DIVIDE ? Polynomial.Connector.TIMES : Polynomial.Connector.DIVIDE;
            }
            removeAt(index);
            insertAt(index, sr, con);
        }
    }

    /**
     * Workings for this polynomial alone, with no second operand, through Workings.workingsOf.
     */
    public List steps() {
        return stepsWith(null, null);
    }

    /**
     * A null function means Workings.workingsOf; the chosen function gets this polynomial and
     * other.
     */
    public List stepsWith(Workings.WorkingsFunction f, Object other) {
        if (f == null) {
            f = new Workings.WorkingsFunction() {
                @Override
                public List run(Object obj1, Object obj2) {
                    return Workings.workingsOf(obj1, obj2);
                }
            };
        }
        return f.run(this, other);
    }

    /**
     * Puts numbers in place of unknowns and recurses into powers, bases, expressions and atoms;
     * values must be Doubles. An unknown missing from the map stays an unknown, and a substituted
     * one gets its kind from typeOf.
     */
    public void substitute(Map unknowns) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            Expression base = (Expression) bases.get(i);
            if (power != null) {
                power.substituteAll(unknowns);
            }
            if (base != null) {
                base.substituteAll(unknowns);
            }
            TermType type = (TermType) termTypes.get(i);
            Object obj = terms.get(i);
            if (type.equals(UNKNOWN)) {
                if (unknowns.containsKey(obj.toString())) {
                    double number = (Double) unknowns.get(obj.toString());
                    terms.set(i, number);
                    termTypes.set(i, typeOf(number));
                }
            } else if (type.equals(EXPRESSION)) {
                Expression e = (Expression) terms.get(i);
                e.substituteAll(unknowns);
            } else if (!ArrayUtil.contains(constantTypes, type)) {
                Atom t = (Atom) terms.get(i);
                t.substitute(unknowns);
            }
        }
    }

    /**
     * Keeps the connector rule: a leading TIMES becomes NONE, and a leading DIVIDE gets a 1
     * inserted in front, so /x prints as 1/x. insertTerm calls back here, but by then index 0 is
     * NONE, so the recursion ends.
     */
    public void normalizeConnectors() {
        if (connectors.size() > 0 && connectors.get(0).equals(Polynomial.Connector.TIMES)) {
            connectors.set(0, Polynomial.Connector.NONE);
        } else if (connectors.size() > 0 && connectors.get(0).equals(Polynomial.Connector.DIVIDE)) {
            insertTerm(0, 1, TermType.INTEGER, null, null, Polynomial.Connector.NONE);
        }
        int count = size();
        for (int i = 0; i < count; i++) {
            // Any NONE after index 0 becomes TIMES, such as the old first factor after something
            // is inserted in front of it.
            if (i > 0 && connectors.get(i).equals(Polynomial.Connector.NONE)) {
                connectors.set(i, Polynomial.Connector.TIMES);
            }
        }
    }

    /**
     * Puts clones of map Expressions in place of unknowns and recurses into powers, bases,
     * expressions and atoms. An empty variable means every unknown found in the map is replaced;
     * otherwise only the unknown of that name. A null map does nothing.
     */
    public void substituteVariable(Map map, String variable) {
        if (map == null) {
            return;
        }
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            Expression base = (Expression) bases.get(i);
            Object obj = terms.get(i);
            if (power != null) {
                power.substituteIn(map, variable);
            }
            if (base != null) {
                base.substituteIn(map, variable);
            }
            TermType type = (TermType) termTypes.get(i);
            if (type.equals(UNKNOWN)) {
                if (map.containsKey(terms.get(i).toString())) {
                    if (variable.equals("")
                            || obj.toString().equals(variable)) {
                        Expression term = ((Expression) map.get(terms.get(i).toString())).clone();
                        terms.set(i, term);
                        termTypes.set(i, EXPRESSION);
                    }
                }
            } else if (type.equals(EXPRESSION)) {
                ((Expression) terms.get(i)).substituteIn(map, variable);
            } else if (!ArrayUtil.contains(constantTypes, type)) {
                Atom t = (Atom) terms.get(i);
                t.substituteVariable(map, variable);
            }
        }
    }

    /**
     * Unlike clearTerms, also blanks the sign to ""; callers such as setToNumber set it again
     * afterwards.
     */
    public void reset() {
        this.terms = new ArrayList();
        this.connectors = new ArrayList();
        this.powers = new ArrayList();
        this.termTypes = new ArrayList();
        this.bases = new ArrayList();
        this.sign = "";
    }

    /**
     * Turns the product into its reciprocal: [x, *y, /z] becomes [/x, /y, *z]. The leading NONE
     * becomes DIVIDE and is not normalized here; insertAt and combine pass these lists on to calls
     * that normalize.
     */
    public void invertConnectors() {
        int count = connectors.size();
        for (int i = 0; i < count; i++) {
            Polynomial.Connector currentConnector = (Polynomial.Connector) connectors.get(i);
            if (currentConnector.equals(Polynomial.Connector.TIMES)
                || currentConnector.equals(Polynomial.Connector.NONE)) {
                connectors.set(i, Polynomial.Connector.DIVIDE);
            } else if (currentConnector.equals(Polynomial.Connector.DIVIDE)) {
                connectors.set(i, Polynomial.Connector.TIMES);
            }
        }
    }

    /**
     * Needs at least one factor, since it reads kind 0 first. Returns the signed value of a lone
     * unpowered number, such as -3 for sign minus and factor 3, and 0 for anything that is not
     * constant, so 0 does not tell the two apart.
     */
    public double constantValue() {
        TermType type = (TermType) termTypes.get(0);
        double result = 0;
        if (isConstant()) {
            result = Workings.toDouble(terms.get(0));
            if (sign.equals(ExprUtils.minus)) {
                result = result * -1;
            }
            return result;
        }
        return result;
    }

    /**
     * Any sign other than plus, including the blank sign left by reset, becomes plus.
     */
    public void toggleSign() {
        if (sign.equals(ExprUtils.plus)) {
            sign = ExprUtils.minus;
        } else {
            sign = ExprUtils.plus;
        }
    }

    public String getSign() {
        return this.sign;
    }

    public boolean hasExpression() {
        return termTypes.contains(EXPRESSION);
    }

    /**
     * Values other than plus and minus are ignored and the sign stays as it was.
     */
    public void setSign(String s) {
        if (s.equals(ExprUtils.plus) || s.equals(ExprUtils.minus)) {
            sign = s;
        }
    }

    public boolean containsType(TermType t) {
        return containsTypeFor(t, "");
    }

    /**
     * With no base, or for unknowns and numbers, only asks whether the kind occurs. Otherwise
     * visits each factor of that kind in turn and asks whether an expression contains base as a
     * factor or an atom contains it as a variable.
     */
    public boolean containsTypeFor(TermType type, String base) {
        if (base.equals("") || type.equals(UNKNOWN) || ArrayUtil.contains(constantTypes, type)) {
            return termTypes.contains(type);
        }
        if (!termTypes.contains(type)) {
            return false;
        }
        int count = size();
        int currentIndex = 0;
        for (int i = 0; i < count; i++) {
            // Searches from currentIndex onward; for kinds [SIN, INTEGER, SIN] the first pass
            // finds index 0, and the next pass, starting at 1, finds offset 1, which is index 2.
            int typeIndex = termTypes.subList(currentIndex, termTypes.size()).indexOf(type);
            if (typeIndex < 0) {
                break;
            }
            currentIndex += typeIndex;
            Object obj = terms.get(currentIndex);
            if (type.equals(EXPRESSION)) {
                Expression e = (Expression) obj;
                if (e.containsFactor(base)) {
                    return true;
                }
            } else {
                Atom t = (Atom) obj;
                if (t.containsVariable(base)) {
                    return true;
                }
            }
            // continue the search after this term
            currentIndex++;
        }
        return false;
    }

    public boolean hasVariable(String variable) {
        // Includes names found in powers as well as in values, as gathered by getVariables.
        List unknowns = this.getVariables();
        return unknowns.contains(variable);
    }

    public boolean hasUnknown() {
        return termTypes.contains(UNKNOWN);
    }

    public void multiplyTermAt(int index, Polynomial p) {
        // p's own sign is combined into this polynomial's sign by insertAt.
        insertAt(index, p, Polynomial.Connector.TIMES);
    }

    /**
     * Returns a list holding this polynomial, unless it is one EXPRESSION factor with no power or
     * a bare power of 1; then it returns the terms of a flattened clone of that expression, with a
     * minus sign pushed into every term first.
     */
    public List splitTerms() {
        List powers = new ArrayList();
        powers.add(this);
        if (size() != 1 || !termTypes.get(0).equals(EXPRESSION)) {
        } else if (this.powers.get(0) == null
                || (((Expression) this.powers.get(0)).isSingleBareTerm()
                && ((Expression) this.powers.get(0)).singleValue() == 1)) {
            Expression e = (Expression) terms.get(0);
            e = e.clone();
            if (sign.equals(ExprUtils.minus)) {
                e.negateAllTerms();
            }
            powers = e.flattenTerms().termList();
        }
        return powers;
    }

    /**
     * Division inverts p's connectors in place, so p is changed by this call, and p's lists are
     * copied in element by element. p's leading NONE becomes TIMES by normalization unless index
     * is 0, in which case the old first factor gets TIMES instead.
     */
    public void insertAt(int index, Polynomial p, Polynomial.Connector con) {
        if (con.equals(Polynomial.Connector.DIVIDE)) {
            p.invertConnectors();
        }
        insertTermLists(index, p.getTerms(), p.getTypes(), p.getPowers(), p.getBases(), p.getConnectors());
        // The two signs are merged by ExprUtils.combineSigns, since inserted factors bring their
        // own sign with them.
        sign = ExprUtils.combineSigns(sign, p.getSign());
    }

    /**
     * Reads only the first factor and applies the sign; other factors and any power of the first
     * are ignored, which fits a polynomial that collapse or setToNumber has left with one number.
     */
    public double firstValue() {
        double firstValue = 1;
        if (sign.equals(ExprUtils.minus)) {
            firstValue = -1;
        }
        return firstValue * Workings.toDouble(terms.get(0));
    }

    public void insertTerm(int index, Object obj, TermType type, Expression exp,
                           Expression base, Polynomial.Connector connector) {
        // Only NONE after index 0 is changed here; normalizeConnectors then fixes the factor that
        // was pushed back from index 0.
        connector = normalizeConnector(connector, index);
        terms.add(index, obj);
        powers.add(index, exp);
        bases.add(index, base);
        termTypes.add(index, type);
        connectors.add(index, connector);
        normalizeConnectors();
    }

    /**
     * Writes the normalized first connector back into the caller's list. An empty connector list
     * inserts nothing, even when the other lists are not empty.
     */
    public void insertTermLists(int index, List terms, List types,
                                List powers, List bases, List conAndoperators) {
        if (conAndoperators.size() == 0) {
            return;
        }
        conAndoperators.set(0, normalizeConnector((Polynomial.Connector) conAndoperators.get(0), index));
        this.terms.addAll(index, terms);
        this.powers.addAll(index, powers);
        this.bases.addAll(index, bases);
        this.termTypes.addAll(index, types);
        this.connectors.addAll(index, conAndoperators);
        normalizeConnectors();
    }

    /**
     * Copies by printing this polynomial and parsing the restored text, so only what toString
     * writes survives. Without a workspace a silent one is made. Its steps2 list is reset on every
     * call, and that list is shared by every polynomial built with the same workspace.
     */
    @Override
    public Polynomial clone() {
        String str = this.toString();
        // A polynomial parsed from plain text has no workspace; its copy gets a silent one.
        if (this.workspace == null) {
            this.workspace = new StepRecorder(null, false, null, null, false, false, false, ExprUtils.times);
        }
        TermList steps2 = this.workspace.steps2;
        // steps2 is emptied before restore, so any keys left there by an earlier parse on this
        // workspace are lost.
        steps2.reset();
        // restore turns the printed text into the form parse reads, whose marker keys parse then
        // looks up in this same steps2 when building the copy.
        str = steps2.restore(str, this.workspace);
        return new Polynomial(str, workspace);
    }

    /**
     * Takes the five-key map used by setFromMap and inserts its lists at index; the map's
     * connector list is changed in place, and an empty map or empty connector list inserts
     * nothing.
     */
    public void insertFromMap(int index, Map m) {
        if (m.size() == 0) {
            return;
        }
        List cons = (List) m.get("connectors");
        if (cons.size() == 0) {
            return;
        }
        cons.set(0, normalizeConnector((Polynomial.Connector) cons.get(0), terms.size()));
        terms.addAll(index, (List) m.get("items"));
        powers.addAll(index, (List) m.get("powers"));
        termTypes.addAll(index, (List) m.get("types"));
        connectors.addAll(index, cons);
        bases.addAll(index, (List) m.get("bases"));
        normalizeConnectors();
    }

    /**
     * Moves each divided factor that depends on divisor into the numerator with a negated power,
     * so /x becomes *x^(-1). An empty divisor selects any divided factor whose power or value has
     * some variable. A matching power is enough; otherwise the value is checked by its kind.
     */
    public void removeDivisor(String divisor) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            Object obj = terms.get(i);
            TermType type = (TermType) termTypes.get(i);
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            if (connector == Polynomial.Connector.DIVIDE) {
                if (power != null && ((divisor.equals("") && power.variables().size() > 0) || power.containsFactor(divisor))) {
                    invertPowerAt(i);
                } else if (type == EXPRESSION) {
                    Expression e = (Expression) obj;
                    if ((divisor.equals("") && e.variables().size() > 0) || e.containsFactor(divisor)) {
                        invertPowerAt(i);
                    }
                } else if (type == UNKNOWN && (divisor.equals("") || obj.toString().equals(divisor))) {
                    invertPowerAt(i);
                } else {
                    if (Atom.class.isAssignableFrom(obj.getClass())) {
                        Atom t = (Atom) obj;
                        if ((divisor.equals("") && t.variables().size() > 0) || t.containsVariable(divisor)) {
                            invertPowerAt(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds two products that are expected to share their non-number part: two constants simply
     * add; otherwise the signed number parts are summed and placed in front of this polynomial's
     * non-number part. For example -3*x plus 5*x gives 2*x; p's non-number part is not used.
     */
    public Polynomial add2(Polynomial p) {
        if (isConstant() && p.isConstant()) {
            return new Polynomial((this.constantValue() + p.constantValue()) + "", workspace);
        }
        double constants = this.constantProduct() + p.constantProduct();
        Polynomial nonConstantWhole1z = this.nonConstantPart();
        // When this polynomial has only numbers, the sum of the number parts is the whole result.
        if (Expression.objectsEqual(nonConstantWhole1z, null)) {
            return new Polynomial("" + constants, workspace);
        }
        // The number is about to be inserted in front, so the old first factor needs TIMES instead
        // of NONE.
        Polynomial.Connector c = (Polynomial.Connector) nonConstantWhole1z.getConnectors().get(0);
        if (c.equals(Polynomial.Connector.NONE)) {
            nonConstantWhole1z.getConnectors().set(0, Polynomial.Connector.TIMES);
        }
        // nonConstantPart starts with sign plus, so the sign of the sum is carried by toggling and
        // only the absolute value is inserted.
        if (constants < 0) {
            nonConstantWhole1z.toggleSign();
        }
        double constants1 = Math.abs(constants);
        double v1 = MathUtil.roundTo(constants1, ExprUtils.decimalPlaces);
        // The rounded value replaces the raw one when MathUtil.toInt of the two differs, or when
        // the value is below epsilon.
        if (MathUtil.toInt(constants1) != MathUtil.toInt(v1)
                || constants1 < ExprUtils.epsilon) {
            constants1 = v1;
        }
        nonConstantWhole1z.getTerms().add(0, constants1);
        nonConstantWhole1z.getTypes().add(0, DOUBLE);
        nonConstantWhole1z.getPowers().add(0, null);
        nonConstantWhole1z.getBases().add(0, null);
        nonConstantWhole1z.getConnectors().add(0, Polynomial.Connector.NONE);
        return nonConstantWhole1z;
    }

    /**
     * For each factor with a power that has no addition, moves the factor across the fraction bar
     * with a negated power when that power or the value depends on str, or always when str is
     * empty. differentiate runs it on its result.
     */
    public void invertPowersWith(String str) {
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            Object obj = terms.get(i);
            TermType type = (TermType) termTypes.get(i);
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            if (power != null && power.hasNoAddition()) {
                if (str.equals("") || power.containsFactor(str)) {
                    invertPowerAt(i);
                } else if (type == EXPRESSION) {
                    Expression e = (Expression) obj;
                    if (e.containsFactor(str)) {
                        invertPowerAt(i);
                    }
                } else if (type == UNKNOWN && obj.toString().equals(str)) {
                    invertPowerAt(i);
                } else {
                    if (Atom.class.isAssignableFrom(obj.getClass())) {
                        Atom t = (Atom) obj;
                        if (t.containsVariable(str)) {
                            invertPowerAt(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Guarantees that index 0 exists, since isConstant, constantValue and firstValue read it; an
     * empty product becomes 1.
     */
    public void ensureNonEmpty() {
        if (size() == 0) {
            insertTerm(0, 1, TermType.INTEGER, null, null, Polynomial.Connector.NONE);
        }
    }

    /**
     * Needs at least one factor, since kind 0 is read before the size check. True only for a lone
     * number with no power.
     */
    public boolean isConstant() {
        TermType type = (TermType) termTypes.get(0);
        return size() == 1 && ArrayUtil.contains(constantTypes, type) && powers.get(0) == null;
    }

    /**
     * Gathers names from unknowns, expressions, atoms and powers, but not from bases, and removes
     * repeats with MathUtil.distinct.
     */
    public List getVariables() {
        List list = new ArrayList();
        int count = size();
        for (int i = 0; i < count; i++) {
            Object object = terms.get(i);
            Expression power = (Expression) powers.get(i);
            TermType type = (TermType) termTypes.get(i);
            if (type == UNKNOWN) {
                list.add(object.toString());
            } else if (type == EXPRESSION) {
                Expression expressionObject = (Expression) object;
                list.addAll(expressionObject.variables());
            } else if (!ArrayUtil.contains(constantTypes, type)) {
                Atom atom = (Atom) object;
                list.addAll(atom.variables());
            }
            if (power != null) {
                list.addAll(power.variables());
            }
        }
        list = MathUtil.distinct(list);
        return list;
    }

    public boolean isOne() {
        TermType type = (TermType) termTypes.get(0);
        return isConstant() && constantValue() == 1;
    }

    public void multiply(Polynomial p) {
        this.combine(p, Polynomial.Connector.TIMES);
    }

    public boolean isZero() {
        TermType type = (TermType) termTypes.get(0);
        // Math.abs makes -0.0 count as zero too.
        return isConstant() && Math.abs(constantValue()) == 0;
    }

    /**
     * Appends p's factors at the end; division first inverts p's connectors in place, so combining
     * y/z with DIVIDE appends [/y, *z]. Signs are merged as in insertAt.
     */
    public void combine(Polynomial p, Polynomial.Connector con) {
        if (con.equals(Polynomial.Connector.DIVIDE)) {
            p.invertConnectors();
        }
        addTermLists(p.getTerms(), p.getTypes(), p.getPowers(), p.getBases(), p.getConnectors());
        sign = ExprUtils.combineSigns(sign, p.getSign());
    }

    /**
     * Equal when each polynomial finds all of the other's factors by equivalentTo, with matching
     * signs.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!Polynomial.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        Polynomial other = (Polynomial) obj;
        boolean result1 = equivalentTo(other);
        boolean result2 = other.equivalentTo(this);
        return result1 && result2;
    }

    /**
     * Appends one factor; NONE becomes TIMES unless this is the first factor.
     */
    public void addTerm(Object term, TermType termType, Expression power, Expression base, Polynomial.Connector con) {
        con = normalizeConnector(con, terms.size());
        terms.add(term);
        powers.add(power);
        termTypes.add(termType);
        connectors.add(con);
        bases.add(base);
        normalizeConnectors();
    }

    public List getBases() {
        return bases;
    }

    /**
     * Appends the lists at the end and writes the normalized first connector back into the
     * caller's list; an empty connector list appends nothing.
     */
    public void addTermLists(List terms, List types, List powers, List bases, List connectors) {
        if (connectors.size() == 0) {
            return;
        }
        connectors.set(0, normalizeConnector((Polynomial.Connector) connectors.get(0), this.terms.size()));
        this.terms.addAll(terms);
        this.powers.addAll(powers);
        this.termTypes.addAll(types);
        this.connectors.addAll(connectors);
        this.bases.addAll(bases);
        normalizeConnectors();
    }

    public List getConnectors() {
        return connectors;
    }

    /**
     * Same as insertFromMap but appending at the end; the map's connector list is changed in
     * place.
     */
    public void addFromMap(Map m) {
        if (m.size() == 0) {
            return;
        }
        List cons = (List) m.get("connectors");
        if (cons.size() == 0) {
            return;
        }
        cons.set(0, normalizeConnector((Polynomial.Connector) cons.get(0), terms.size()));
        terms.addAll((List) m.get("items"));
        powers.addAll((List) m.get("powers"));
        termTypes.addAll((List) m.get("types"));
        connectors.addAll(cons);
        bases.addAll((List) m.get("bases"));
        normalizeConnectors();
    }

    public List getPowers() {
        return powers;
    }

    /**
     * Returns true once any powered expression takes its power inside through raiseSingleTermTo,
     * or any atom reports isPlain; the flag only goes from false to true.
     */
    public boolean simplifyTerms() {
        boolean simplified = false;
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression exp = (Expression) powers.get(i);
            TermType type = (TermType) termTypes.get(i);
            Object obj = terms.get(i);
            if (exp != null) {
                exp.anyTermHasUnknown();
            }
            if (exp != null && type == EXPRESSION) {
                Expression e = (Expression) obj;
                boolean raised = e.raiseSingleTermTo(exp);
                // Once the power has been moved into the expression, it is cleared so it is not
                // applied twice.
                if (raised) {
                    powers.set(i, null);
                }
                if (simplified || raised) {
                    simplified = true;
                } else {
                    simplified = false;
                }
            } else if (ArrayUtil.contains(constantTypes, type)
                    || type == UNKNOWN || type == EXPRESSION) {
            } else {
                Atom t = (Atom) obj;
                if (simplified || t.isPlain()) {
                    simplified = true;
                } else {
                    simplified = false;
                }
            }
        }
        return simplified;
    }

    public List getTypes() {
        return termTypes;
    }

    /**
     * Two factors cancel when they are of the same kind, exactly one of them divides, neither is a
     * plain 1, and values and powers are equal; bases are not compared. For x*y/x, factors 0 and 2
     * qualify. Values use equals, so an Integer 2 and a Double 2.0 do not match.
     */
    public boolean canMerge(int i, int j) {
        if (i == j) {
            return false;
        }
        Object obj1 = terms.get(i);
        Object obj2 = terms.get(j);
        TermType type1 = (TermType) termTypes.get(i);
        TermType type2 = (TermType) termTypes.get(j);
        Polynomial.Connector connector1 = (Polynomial.Connector) connectors.get(i);
        Polynomial.Connector connector2 = (Polynomial.Connector) connectors.get(j);
        Expression power1 = (Expression) powers.get(i);
        Expression power2 = (Expression) powers.get(j);
        Expression base1 = (Expression) bases.get(i);
        Expression base2 = (Expression) bases.get(j);
        boolean result = (type1 == type2)
                && !connectorsCompatible(connector1, connector2)
                && (!ArrayUtil.contains(constantTypes, type1)
                || (power1 != null && !power1.isSingleBareTerm())
                || MathUtil.toNumber(obj1).doubleValue() != 1)
                && (!ArrayUtil.contains(constantTypes, type2)
                || (power2 != null && !power2.isSingleBareTerm())
                || MathUtil.toNumber(obj2).doubleValue() != 1)
                && obj1.equals(obj2)
                && Expression.objectsEqual(power1, power2);
        return result;
    }

    public List getTerms() {
        return terms;
    }

    /**
     * A zero number anywhere makes the whole product 0, with the sign left alone. Otherwise
     * rebuilds the lists, dropping numbers that round to 1 and factors whose bare power rounds to
     * 0, and clearing a bare power that rounds to 1: 1*x^(1)*y^(0)*2 becomes x*2.
     */
    public void combineLikeTerms() {
        double constantProduct = constantProduct();
        if (constantProduct == 0) {
            clearTerms();
            terms.add(0);
            termTypes.add(INTEGER);
            bases.add(null);
            powers.add(null);
            connectors.add(Polynomial.Connector.NONE);
        } else {
            List types = new ArrayList();
            List expTypes = new ArrayList();
            List bases = new ArrayList();
            List terms = new ArrayList();
            List conAndoperators = new ArrayList();
            int count = size();
            for (int i = 0; i < count; i++) {
                TermType type = (TermType) termTypes.get(i);
                Expression power = (Expression) powers.get(i);
                Expression base = (Expression) this.bases.get(i);
                Object object = this.terms.get(i);
                Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
                // A power that is a single simple term is cleared before the checks below.
                if (power != null && power.isSingleSimpleTerm()) {
                    power = null;
                }
                if (!ArrayUtil.contains(constantTypes, type) && !type.equals(UNKNOWN)) {
                    if (type.equals(EXPRESSION)) {
                        Expression e = (Expression) object;
                        // Expressions lose zero terms and atoms are normalized in place while
                        // being copied.
                        e.removeZeroTerms();
                    } else {
                        Atom t = (Atom) object;
                        t.normalize();
                    }
                }
                if (ArrayUtil.contains(constantTypes, type)
                    && MathUtil.roundTo(MathUtil.toNumber(object).doubleValue(), ExprUtils.decimalPlaces) == 1) {
                } else if (power != null && power.isSingleBareTerm()
                    && (MathUtil.roundTo(power.singleValue(), ExprUtils.decimalPlaces) == 1
                    || MathUtil.roundTo(power.singleValue(), ExprUtils.decimalPlaces) == 0)) {
                    if (MathUtil.roundTo(power.singleValue(), ExprUtils.decimalPlaces) != 0
                        && MathUtil.roundTo(power.singleValue(), ExprUtils.decimalPlaces) == 1) {
                        terms.add(object);
                        types.add(type);
                        expTypes.add(null);
                        bases.add(base);
                        conAndoperators.add(connector);
                    }
                } else {
                    terms.add(object);
                    types.add(type);
                    expTypes.add(power);
                    bases.add(base);
                    conAndoperators.add(connector);
                }
            }
            // If every factor was dropped, the product is 1 rather than empty, so later reads of
            // index 0 still work.
            if (terms.size() == 0) {
                clearTerms();
                this.terms.add(1);
                this.termTypes.add(TermType.INTEGER);
                this.bases.add(null);
                this.powers.add(null);
                this.connectors.add(Polynomial.Connector.NONE);
            } else {
                this.terms = terms;
                this.termTypes = types;
                this.powers = expTypes;
                this.bases = bases;
                this.connectors = conAndoperators;
            }
            normalizeConnectors();
        }
    }

    /**
     * Unlike reset, keeps the sign.
     */
    public void clearTerms() {
        this.terms = new ArrayList();
        this.connectors = new ArrayList();
        this.powers = new ArrayList();
        this.termTypes = new ArrayList();
        this.bases = new ArrayList();
    }

    // Multiply the powers (exponents) of every term by exp
    public boolean multiplyPowers(Expression exp) {
        // A missing power becomes a clone of exp, and an existing one is multiplied by a clone;
        // returns true only when at least one factor already had a power. For example x*y^2 with
        // exp 3 gives x^3*y^(2*3) and true.
        int count = size();
        boolean changed = false;
        for (int i = 0; i < count; i++) {
            if ((Expression) powers.get(i) == null) {
                powers.set(i, exp.clone());
            } else {
                powers.set(i, ((Expression) powers.get(i)).times(exp.clone()));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Multiplies or divides only the numbers that have no power, then applies the sign: -2*x/4
     * gives 2/4 = 0.5, and then -0.5. A powered number such as 2^x is left out.
     */
    public double constantProduct() {
        int count = size();
        double number = 1;
        for (int i = 0; i < count; i++) {
            TermType type = (TermType) termTypes.get(i);
            Expression exponent = (Expression) powers.get(i);
            Expression base = (Expression) bases.get(i);
            Object obj = terms.get(i);
            Polynomial.Connector con = (Polynomial.Connector) connectors.get(i);
            if (ArrayUtil.contains(constantTypes, type) && exponent == null) {
                if (con.equals(Polynomial.Connector.TIMES) || con.equals(Polynomial.Connector.NONE)) {
                    number = number * MathUtil.toNumber(obj);
                } else {
                    number = number / MathUtil.toNumber(obj);
                }
            }
        }
        if (sign.equals(ExprUtils.minus)) {
            number = number * -1;
        }
        return number;
    }

    /**
     * Returns a new product of clones of both; the sign is minus when the two signs differ, so -2
     * times -x gives plus. r's first connector is set to TIMES before its lists are appended, so
     * no normalization is needed.
     */
    public Polynomial times(Polynomial p) {
        Polynomial q = this.clone();
        Polynomial r = p.clone();
        if (!this.getSign().equals(p.getSign())) {
            q.setSign(ExprUtils.minus);
        } else {
            q.setSign(ExprUtils.plus);
        }
        r.getConnectors().set(0, Polynomial.Connector.TIMES);
        q.terms.addAll(r.getTerms());
        q.powers.addAll(r.getPowers());
        q.bases.addAll(r.getBases());
        q.termTypes.addAll(r.getTypes());
        q.connectors.addAll(r.getConnectors());
        return q;
    }

    /**
     * For each expression factor with no power or a single simple power whose terms have no
     * addition, negates all its terms and toggles the overall sign; for an unpowered factor the
     * two negations cancel.
     */
    public void normalizeExponents() {
        int count = size();
        for (int i = 0; i < count; i++) {
            Object t = terms.get(i);
            Polynomial.TermType type = (Polynomial.TermType) termTypes.get(i);
            Expression exponent = (Expression) this.powers.get(i);
            if (type == EXPRESSION && (exponent == null || exponent.isSingleSimpleTerm())) {
                Expression exp = (Expression) t;
                if (exp.hasNoAddition()) {
                    exp.negateAllTerms();
                    toggleSign();
                }
            }
        }
    }

    public int size() {
        return terms.size();
    }

    /**
     * Collects into a new product with sign plus the factors that are not plain numbers or that
     * have a power, such as 2^x, and shares their objects. Returns null when every factor is a
     * plain unpowered number.
     */
    public Polynomial nonConstantPart() {
        Polynomial p = new Polynomial("1", this.workspace);
        p.clearTerms();
        int count = size();
        int count2 = 0;
        for (int i = 0; i < count; i++) {
            TermType type = (TermType) termTypes.get(i);
            Expression power = (Expression) powers.get(i);
            Expression base = (Expression) bases.get(i);
            Object obj = terms.get(i);
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            if (!ArrayUtil.contains(constantTypes, type) || power != null) {
                p.terms.add(obj);
                p.termTypes.add(type);
                p.powers.add(power);
                p.bases.add(base);
                p.connectors.add(connector);
                count2++;
            }
        }
        if (count2 == 0) {
            p = null;
        } else {
            // Fixes the leading connector, which may have been copied as TIMES or DIVIDE.
            p.normalizeConnectors();
        }
        return p;
    }

    /**
     * Divided factors go to the denominator, all others to the numerator, each with TIMES; the
     * numerator takes the sign. Both start from 1, which combineLikeTerms then drops, so 2*x/y/3
     * gives 2*x and y*3.
     */
    public List splitFraction() {
        Polynomial numerator = new Polynomial("1", workspace);
        Polynomial denominator = new Polynomial("1", workspace);
        Polynomial p = this.clone();
        numerator.setSign(p.getSign());
        int count = size();
        for (int i = 0; i < count; i++) {
            Polynomial.TermType type = (Polynomial.TermType) p.getTypes().get(i);
            Expression power = (Expression) p.getPowers().get(i);
            Expression base = (Expression) p.getBases().get(i);
            Object obj = p.getTerms().get(i);
            Polynomial.Connector connector = (Polynomial.Connector) connectors.get(i);
            if (connector == Polynomial.Connector.DIVIDE) {
                denominator.addTerm(obj, type, power, base, Polynomial.Connector.TIMES);
            } else {
                numerator.addTerm(obj, type, power, base, Polynomial.Connector.TIMES);
            }
        }
        numerator.combineLikeTerms();
        denominator.combineLikeTerms();
        List sepFraction = new ArrayList();
        sepFraction.add(numerator);
        sepFraction.add(denominator);
        return sepFraction;
    }

    /**
     * Does nothing for a constant or for a product with no division. Otherwise splits and flattens
     * both parts, stops if either is constant, divides, and cancels equal factors; only when that
     * removed factors are the steps recorded and this polynomial's factors replaced by the
     * quotient.
     */
    public List simplifyFraction() {
        List steps = new ArrayList();
        if (this.isConstant() || !connectors.contains(Polynomial.Connector.DIVIDE)) {
            return steps;
        }
        List sepFraction = splitFraction();
        Polynomial numerator = ((Polynomial) sepFraction.get(0)).flatten();
        Polynomial denominator = ((Polynomial) sepFraction.get(1)).flatten();
        if (numerator.isConstant() || denominator.isConstant()) {
            return steps;
        }
        Polynomial quotient = numerator.divideBy(denominator);
        int size = quotient.size();
        String whole = quotient.toString();
        quotient.mergeEqualTerms();
        if (size > quotient.size()) {
            steps.add(whole);
            steps.add(quotient.toString());
            steps.addAll(quotient.steps());
            // clearTerms keeps this sign, and multiply then merges the quotient's sign into it.
            this.clearTerms();
            this.multiply(quotient);
        }
        return steps;
    }

    // replace each single-term expression factor by its own factors
    public void expandExpressions() {
        // count is the original size, and delta counts the factors that earlier expansions have
        // added, so i + delta still points at the i-th original factor. For [(a*b), x], expanding
        // index 0 gives delta 1, and x is then read at index 2.
        int count = size();
        int delta = 0;
        for (int i = 0; i < count; i++) {
            Object obj = terms.get(i + delta);
            TermType type = (TermType) termTypes.get(i + delta);
            Expression exponent = (Expression) powers.get(i + delta);
            if (type != EXPRESSION) {
                continue;
            }
            delta += expandAt(i + delta);
        }
    }

    /**
     * Same as removeMatchingTerm with a null base.
     */
    public Polynomial removeTerm(Object obj, Polynomial.Connector con, Expression exp) {
        return removeMatchingTerm(obj, con, exp, null);
    }

    /**
     * Finds the first factor equal to obj and checks only that one against connector, power and
     * base. On a match returns a clone without that factor, holding at least one factor; this
     * polynomial is not changed. Returns null otherwise.
     */
    public Polynomial removeMatchingTerm(Object obj, Polynomial.Connector con, Expression exp, Expression base) {
        int index = terms.indexOf(obj);
        if (index < 0) {
            return null;
        }
        Polynomial.Connector con2 = (Polynomial.Connector) connectors.get(index);
        Expression exp2 = (Expression) powers.get(index);
        Expression base2 = (Expression) bases.get(index);
        if (connectorsCompatible(con2, con)
                && Expression.objectsEqual(exp2, exp)
                && Expression.objectsEqual(base2, base)) {
            Polynomial p2 = this.clone();
            p2.removeAt(index);
            p2.ensureNonEmpty();
            return p2;
        } else {
            return null;
        }
    }

    /**
     * Meant for products of numbers and unknowns: any other kind gives -1. An unknown with no
     * power counts 1, a bare power counts its whole value, any other power counts -1; the largest
     * wins and connectors are ignored, so x/y^3 gives 3 and a constant gives 0.
     */
    public int maxExponent() {
        if (isConstant()) {
            return 0;
        }
        int max = 0;
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            TermType type = (TermType) termTypes.get(i);
            int number = -1;
            if (!ArrayUtil.contains(constantTypes, type) && !type.equals(UNKNOWN)) {
                return -1;
            }
            if (!ArrayUtil.contains(constantTypes, type)) {
                if (power == null) {
                    number = 1;
                } else if (power.isSingleBareTerm()) {
                    number = MathUtil.toInt(power.singleValue());
                }
                max = Math.max(max, number);
            }
        }
        return max;
    }

    // a term that is both multiplied and divided cancels out to 1
    public void mergeEqualTerms() {
        // i walks the factors; when some j pairs with i, both become 1, and i-- with i++ retries
        // the same i. changed is set whenever the inner loop runs, so the outer loop stops once i
        // reaches the last factor, and combineLikeTerms then drops the 1s: x*y/x becomes y.
        int count = this.size();
        int i = 0;
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int j = i + 1; j < count; j++) {
                changed = true;
                if (canMerge(i, j)) {
                    this.setTerm(i, 1, INTEGER, null, null, (Connector) this.connectors.get(i));
                    this.setTerm(j, 1, INTEGER, null, null, (Connector) this.connectors.get(j));
                    i--;
                    break;
                }
            }
            i++;
        }
        this.combineLikeTerms();
    }

    /**
     * A null object asks for maxExponent. Otherwise a missing or divided factor gives 0, no power
     * gives 1, a bare whole-number power gives its value, and any other power gives -1. indexOf
     * uses equals, so the String "x" finds the unknown x.
     */
    public int exponentOf(Object obj) {
        if (obj == null) {
            return maxExponent();
        }
        int index = terms.indexOf(obj);
        int number = 0;
        if (index < 0) {
            return number;
        }
        Connector c = (Connector) connectors.get(index);
        if (c == Connector.DIVIDE) {
            return number;
        }
        Expression exp = (Expression) powers.get(index);
        number = 1;
        if (exp == null) {
            return number;
        } else if (exp.isSingleBareTerm()) {
            TermType type = typeOf(exp.singleValue());
            if (type == INTEGER) {
                number = MathUtil.toInt(exp.singleValue());
            } else {
                number = -1;
            }
        } else {
            number = -1;
        }
        return number;
    }

    @Override
    public String toString() {
        // An empty product prints "" when the sign is plus and a minus otherwise, including the
        // blank sign left by reset.
        int size = this.terms.size();
        if (size == 0) {
            return this.sign.equals(ExprUtils.plus) ? "" : ExprUtils.minus;
        }
        Connector connector;
        Expression exp;
        Expression base;
        Object obj;
        String mainPart = "";
        for (int i = 0; i < size; i++) {
            TermType type = (TermType) termTypes.get(i);
            exp = (Expression) powers.get(i);
            base = (Expression) bases.get(i);
            obj = terms.get(i);
            connector = (Connector) connectors.get(i);
            String str = "";
            if (type.equals(EXPRESSION)) {
                str += "(" + obj.toString() + ")";
            } else if (ArrayUtil.contains(constantTypes, type)
                    && obj.toString().contains("E")) {
                double v = Workings.toDouble(obj);
                str += "" + MathUtil.formatNumber(v);
            } else if (ArrayUtil.contains(constantTypes, type) && Workings.toDouble(obj) < 0) {
                // a negative value put in by substitution keeps its sign under a power: (-2)^(2)
                str += "(" + obj.toString() + ")";
            } else {
                str += "" + obj.toString();
            }
            if (exp != null) {
                // A bare power of 0 prints the factor as 1; other powers are wrapped through
                // HtmlFormat.fillPlaceholder with caretWrap.
                if (exp.isSingleBareTerm() && exp.singleValue() == 0) {
                    str = "1";
                } else {
                    str += HtmlFormat.fillPlaceholder(exp.toString(), HtmlFormat.caretWrap);
                }
            }
            if (connector.equals(Connector.NONE)) {
                mainPart += str;
            } else if (connector.equals(Connector.TIMES)) {
                mainPart += ExprUtils.times + str;
            } else {
                mainPart += ExprUtils.slash + str;
            }
        }
        // A product that already prints a leading minus under sign minus gets a plus in its place,
        // since the two minuses cancel; any other text gets the sign put in front. A leading minus
        // under sign plus stays.
        String firstChar = mainPart.substring(0, 1);
        if (firstChar.equals(ExprUtils.minus) && this.sign.equals(ExprUtils.minus)) {
            mainPart = ExprUtils.plus + mainPart.substring(1);
        } else if (!firstChar.equals(ExprUtils.minus)) {
            mainPart = this.sign + mainPart;
        }
        return mainPart;
    }

    /**
     * Removes from a clone the first factor equal to the name base, read at this polynomial's
     * index, and keeps at least one factor.
     */
    public Polynomial without(String base) {
        Polynomial p = this.clone();
        if (hasVariable(base)) {
            int index = terms.indexOf(base);
            if (index >= 0) {
                p.removeAt(index);
            }
        }
        p.ensureNonEmpty();
        return p;
    }

    public void removeAt(int index) {
        removeRange(index, 1);
    }

    /**
     * Like exponentOf but divided factors count too, and a bare power of 0 counts, so x^0 gives 0
     * just as a missing x does; a fractional or compound power gives -1.
     */
    public int exponentOfVariable(String base) {
        int index = terms.indexOf(base);
        int exponent = 0;
        if (index < 0) {
            return exponent;
        }
        Expression exp = (Expression) powers.get(index);
        exponent = 1;
        if (exp == null) {
            return exponent;
        } else if (exp.isSingleBareTerm()
                && typeOf(exp.singleValue()) != DOUBLE) {
            exponent = MathUtil.toInt(exp.singleValue());
        } else {
            exponent = -1;
        }
        return exponent;
    }

    /**
     * Inverts a clone of p so its multiplied factors become divided and the reverse, then appends
     * it to a clone of this: 6*x divided by 2*y gives 6*x/2/y. Signs merge in combine.
     */
    public Polynomial divideBy(Polynomial p) {
        Polynomial result = this.clone();
        Polynomial divisor = p.clone();
        divisor.invertConnectors();
        divisor.getConnectors().set(0, Connector.DIVIDE);
        result.multiply(divisor);
        return result;
    }

    /**
     * Like maxExponent but keeps the smallest: numbers are ignored, a compound power or any
     * non-unknown kind gives -1, and only numbers give 0.
     */
    public int minExponent() {
        if (isConstant()) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        int count = size();
        for (int i = 0; i < count; i++) {
            Expression power = (Expression) powers.get(i);
            TermType type = (TermType) termTypes.get(i);
            int minNumber = 0;
            if (!ArrayUtil.contains(constantTypes, type) && type != UNKNOWN) {
                return -1;
            }
            if (!ArrayUtil.contains(constantTypes, type)) {
                if (power == null) {
                    minNumber = 1;
                } else if (power.isSingleBareTerm()) {
                    minNumber = MathUtil.toInt(power.singleValue());
                } else {
                    return -1;
                }
                min = Math.min(min, minNumber);
            }
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    /**
     * A missing base gives 0 and no power gives 1, both as new expressions; a stored power is
     * returned as the object itself, so changing it changes this polynomial.
     */
    public Expression powerOf(String base) {
        int index = terms.indexOf(base);
        if (index < 0) {
            return new Expression("0");
        } else if (Expression.objectsEqual(powers.get(index), null)) {
            return new Expression("1");
        }
        return (Expression) powers.get(index);
    }

    public void removeRange(int startIndex, int length) {
        // Clearing a subList view removes that range from the backing list, so each of the five
        // lists loses the same slice.
        terms.subList(startIndex, startIndex + length).clear();
        powers.subList(startIndex, startIndex + length).clear();
        termTypes.subList(startIndex, startIndex + length).clear();
        connectors.subList(startIndex, startIndex + length).clear();
        bases.subList(startIndex, startIndex + length).clear();
        // Afterwards the new first factor gets NONE or, if it divides, a leading 1.
        normalizeConnectors();
    }

    /**
     * Replaces this polynomial with its derivative with respect to base and returns the workings.
     * With no base present, it becomes 0. Otherwise divided factors are first moved up with
     * negative powers, then the product rule runs: for each factor that depends on base, a clone
     * of the whole product has that factor replaced by its derivative factors, and the clones are
     * added into one sum.
     */
    public List differentiate(String base) {
        List workings = new ArrayList();
        workings.add("");
        if (!hasVariable(base)) {
            removeRange(0, size());
            addTerm(0, ZERO, null, null, Connector.NONE);
            workings.add(toString());
            return workings;
        }
        removeDivisor(base);
        int numTerms = size();
        Expression onlyVariableTerms = null;
        for (int i = 0; i < numTerms; i++) {
            // A fresh clone on each pass leaves the other factors untouched and keeps index i
            // pointing at the same original factor.
            Polynomial currentTerm = this.clone();
            Object obj = currentTerm.getTerms().get(i);
            TermType type = (TermType) currentTerm.getTypes().get(i);
            Expression power = (Expression) currentTerm.getPowers().get(i);
            boolean hasVariableInPower = power != null && power.containsFactor(base);
            boolean hasVariableInValue = (type == EXPRESSION && ((Expression) obj).containsFactor(base)) || (type == UNKNOWN && obj.toString().equals(base));
            if (Atom.class.isAssignableFrom(obj.getClass())) {
                Atom t = (Atom) obj;
                hasVariableInValue = hasVariableInValue || t.containsVariable(base);
            }
            if (!hasVariableInPower && !hasVariableInValue) {
                continue;
            }
            currentTerm.removeAt(i);
            if (power == null) {
                power = new Expression("1");
            }
            List varWorkings = new ArrayList();
            Polynomial believeITis = ofExpression(new Expression(powerString(obj, power, type)));
            List termWorkings = null;
            // Value depends on base, power does not: powerExp becomes the power with 1 appended
            // negated by appendNegatedTerm, and the clone gets the power as a factor, then
            // productExp unless that is a single simple term, then obj^powerExp only when the
            // power is not a single simple term.
            if (hasVariableInValue && !hasVariableInPower) {
                Expression powerExp = power.clone();
                Polynomial multiplier = ofString("1");
                powerExp = powerExp.appendNegatedTerm(multiplier);
                String displayTerm = powerString(obj, powerExp, type);
                Expression productExp = buildTermExpression(type, obj, base, varWorkings);
                termWorkings = Workings.prefixWorkings(Workings.joinWithSign(currentTerm.toString(), power.toStringBracketed(), false, false),
                        varWorkings, Polynomial.class, false, false);
                if (!power.isSingleSimpleTerm()) {
                    termWorkings = Workings.suffixWorkings(termWorkings, displayTerm, Polynomial.class, false, false);
                }
                if (productExp.isSingleSimpleTerm()) {
                    currentTerm.insertTerm(i, power, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    if (!power.isSingleSimpleTerm()) {
                        currentTerm.insertTerm(i + 1, obj, type, powerExp, null, Polynomial.Connector.TIMES);
                    }
                } else {
                    currentTerm.insertTerm(i, power, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    currentTerm.insertTerm(i + 1, productExp, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    if (!power.isSingleSimpleTerm()) {
                        currentTerm.insertTerm(i + 2, obj, type, powerExp, null, Polynomial.Connector.TIMES);
                    }
                }
            } else if (!hasVariableInValue && hasVariableInPower) {
                Expression powerExp = power.clone();
                List simpleTerm = powerExp.splitByVariable(base);
                if (type == EXP && ((ExpTerm) obj).expression.isSingleSimpleTerm()) {
                    ExpTerm newTerm = new ExpTerm(power.clone());
                    Expression newExp = Expression.fromStringRaw(newTerm.toString());
                    termWorkings = Workings.suffixWorkings(simpleTerm, newTerm.toString(), Polynomial.class, true, false);
                    currentTerm.insertTerm(i, powerExp, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    currentTerm.insertTerm(i + 1, newExp, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    termWorkings.add(currentTerm.toString());
                } else {
                    LogTerm newTerm = new LogTerm(new Expression(obj.toString()));
                    Expression newExp = new Expression(newTerm.toString());
                    termWorkings = Workings.suffixWorkings(simpleTerm, newExp.toString(), Polynomial.class, true, false);
                    termWorkings = Workings.suffixWorkings(termWorkings, believeITis.toString(), Polynomial.class, false, false);
                    currentTerm.insertTerm(i, powerExp, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    currentTerm.insertTerm(i + 1, newExp, EXPRESSION, null, null, Polynomial.Connector.TIMES);
                    currentTerm.insertTerm(i + 2, obj, type, power, null, Polynomial.Connector.TIMES);
                    termWorkings.add(currentTerm.toString());
                }
            } else {
                // both the value and its power depend on the variable
                Atom f = new LogTerm(Expression.fromStringRaw(obj.toString()));
                Expression fExp = Expression.fromStringRaw(obj.toString());
                Expression g = power.clone().divideEachBy(fExp.clone());
                Expression h = power.clone();
                List hWorkings = h.splitByVariable(base);
                hWorkings = Workings.suffixWorkings(hWorkings, f.toString(), Polynomial.class, true, false);
                List gWorkings = Workings.prefixWorkings(g.toString(), fExp.splitByVariable(base), Polynomial.class, false, true);
                hWorkings = Workings.combineWorkings(hWorkings, gWorkings, Expression.class, false, false);
                termWorkings = Workings.prefixWorkings(believeITis.toString(), hWorkings, Polynomial.class, false, true);

                Expression dExp = h.times(new Expression(f.toString())).addExpression(g.times(fExp));
                currentTerm.insertTerm(i, obj, type, power, null, Polynomial.Connector.TIMES);
                currentTerm.insertTerm(i + 1, dExp, EXPRESSION, null, null, Polynomial.Connector.TIMES);
            }
            // Expands bracketed single products among the new factors before the product is added
            // to the sum.
            currentTerm.expandExpressions();
            workings = Workings.combineWorkings(workings, termWorkings, Expression.class, false, false);
            if (onlyVariableTerms == null) {
                onlyVariableTerms = Expression.fromTerm(currentTerm);
            } else {
                onlyVariableTerms = onlyVariableTerms.addTerm(currentTerm);
            }
        }
        clearTerms();
        // The sign is reset because each clone already carried this polynomial's sign into its own
        // term.
        sign = ExprUtils.plus;
        if (onlyVariableTerms == null) {
            addTerm(0, ZERO, null, null, Connector.NONE);
        } else if (onlyVariableTerms.termCount() == 1) {
            this.multiply((Polynomial) onlyVariableTerms.termList().get(0));
        } else {
            this.multiply(new Polynomial(onlyVariableTerms));
        }
        getTerms();
        workings.add(toString());
        workings.addAll(steps());
        // Finally moves factors whose powers depend on base, and have no addition in them, across
        // the fraction bar, as invertPowersWith describes.
        invertPowersWith(base);
        return Workings.simplifyOperators(workings);
    }

    /**
     * Records a step on the workspace when there is one; collapse, evaluateTerms and
     * evaluatePowers call it after they change factors.
     */
    public void notifyChanged() {
        StepRecorder recorder = this.workspace;
        if (recorder != null) {
            recorder.recordStep();
        }
    }

    /**
     * Returns a clone with a clone of exp appended as one divided EXPRESSION factor; this
     * polynomial is not changed.
     */
    public Polynomial divideByExpression(Expression exp) {
        Polynomial p = this.clone();
        p.addTerm(exp.clone(), EXPRESSION, null, null, Polynomial.Connector.DIVIDE);
        return p;
    }

    /**
     * ZERO, INTEGER and DOUBLE hold numbers, and an INTEGER may hold an Integer or a Double;
     * UNKNOWN holds a one-letter String, EXPRESSION an Expression, and the rest hold the Atom
     * classes that addParsedTerm builds for them, such as SQR for Root and SQR3 for CubeRootTerm.
     */
    public static enum TermType {
        ZERO, INTEGER, DOUBLE, UNKNOWN, EXPRESSION, SIN, COS, TAN,
        EXP, SQR, SQR3, LOG, SINA, COSA, TANA, ABS
    }

    /**
     * NONE belongs only at index 0; TIMES multiplies and DIVIDE divides the factor into the
     * product of those before it.
     */
    public static enum Connector {
        NONE, TIMES, DIVIDE
    }

}
