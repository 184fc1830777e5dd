/*
 * Holds an algebraic expression as an ordered list of Polynomial terms, each carrying its own
 * sign, and provides parsing, term-wise arithmetic, factoring, sorting, substitution and numeric
 * evaluation over that list. Strings passed to the recording constructors are first normalised:
 * spaces are removed, PI is replaced and implicit multiplication is made explicit. The text is
 * then split on plus and minus signs into terms. toString joins the terms back, and clone relies
 * on that round trip by re-parsing the printed form. A StepRecorder context is shared by an
 * expression and its clones and collects working steps. Some methods change this expression and
 * return it, while others work on a clone and leave this one unchanged.
 */
package algebra;

import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Expression {
	/**
	 * Raw list whose elements are always treated as Polynomial; a term's sign lives in the
	 * Polynomial, so the list order alone decides how toString prints the expression.
	 */
	public List terms = new ArrayList();
	public boolean changed = false;
	/**
	 * Shared by reference with every clone, because clone passes this same object on, so steps
	 * recorded through any copy land in one recorder.
	 */
	public StepRecorder context;
	
	public static String markerP="P",markerB="B",markerE="E",markerS="S",markerC="C",markerT="T",markerQ="Q",
			markerR="R", markerL="L",markerF="F",markerG="G",markerH="H",markerA="A";
	public static String balancedParenRegex = "(?=\\()(?:(?=.*?\\((?!.*?\\1)(.*\\)(?!.*\\2).*))(?=.*?\\)(?!.*?\\2)(.*)).)+?.*?(?=\\1)[^(]*(?=\\2$)";	// =(.....(....)....)
	public static String caretRegex="\\^"+balancedParenRegex;
	public static String underscoreRegex="_"+balancedParenRegex;
	public static String expRegex="exp"+balancedParenRegex;
	public static String sinRegex="sin"+balancedParenRegex;
	public static String cosRegex="cos"+balancedParenRegex;
	public static String tanRegex="tan"+balancedParenRegex;
	public static String sqrRegex="sqr"+balancedParenRegex;
	public static String sqr3Regex = "sqr3"+balancedParenRegex;
	public static String logRegex="log" + balancedParenRegex;
	public static String sinaRegex="sina"+balancedParenRegex;
	public static String cosaRegex="cosa"+balancedParenRegex;
	public static String tanaRegex="tana" + balancedParenRegex;
	public static String absRegex = "abs"+balancedParenRegex;
	public static String caretOpen="^(",underscoreOpen="_(",expOpen="exp(",sinOpen="sin(",cosOpen="cos(",tanOpen="tan(",
			sqrOpen="sqr(",sqr3Open="sqr3(",logOpen="log(",sinaOpen="sina(",cosaOpen="cosa(",tanaOpen="tana(",absOpen="abs(";
	/**
	 * markerNames, functionRegexes and functionOpens are index-aligned: entry i of each belongs to
	 * the same function, so adding a function means appending to all three in the same position.
	 */
	public static String[] markerNames = new String[] { markerE, markerS, markerC, markerT, markerQ, markerR, markerL, markerF,
			markerG, markerH, markerA };
	public static String[] functionRegexes = new String[] { expRegex, sinRegex, cosRegex, tanRegex, sqrRegex, sqr3Regex,
		logRegex, sinaRegex, cosaRegex, tanaRegex, absRegex };
	public static String[] functionOpens = new String[] { expOpen, sinOpen, cosOpen, tanOpen, sqrOpen, sqr3Open, logOpen, sinaOpen,
			cosaOpen, tanaOpen, absOpen };
	
	/**
	 * Taken from functionOpens; the marker loops index markerNames with it, so both arrays must
	 * keep the same length.
	 */
	public static int functionCount = functionOpens.length;
	/**
	 * Static cache shared by all instances, keyed by the regex source string.
	 */
	public static Map patternCache = new HashMap();

	 
	/**
	 * Same as evaluateEach with an empty string as the second argument.
	 */
	public List evaluateAll(Polynomial.TermType typeToCheck) {
		return (evaluateEach(typeToCheck, ""));
	}

	/**
	 * Replaces each term by the list its splitTerms returns, in order, then changes this
	 * expression and returns it.
	 */
	public Expression flattenTerms() {
		List splittedTerms = new ArrayList();
		for (Polynomial t:(List<Polynomial>) termList()) 
			splittedTerms.addAll(t.splitTerms());
		this.terms = splittedTerms;
		return this;
	}

	

	/**
	 * Compiles each distinct regex string only once; the normalisation loops below call this on
	 * every pass, so they reuse the cached Pattern.
	 */
	public static Pattern compilePattern(String s) {

		if (!patternCache.containsKey(s)) {
			Pattern p = Pattern.compile(s);
			patternCache.put(s, p);
		}

		return (Pattern) patternCache.get(s);
	}

	/**
	 * Returns one result per term, in term order.
	 */
	public List evaluateEach(Polynomial.TermType typeToCheck, String evaluateThis) {
		
		List results = new ArrayList();
		for (Polynomial t : (List<Polynomial>) terms) results.add(t.containsTypeFor(typeToCheck, evaluateThis));
		return results;

	}

	/**
	 * Adds up each term's firstValue and records a step through markChanged; the terms themselves
	 * are left as they are.
	 */
	public double sumValues() {
		double sum = 0;
		for (Polynomial pl: (List<Polynomial>) terms) {
			sum += pl.firstValue();
		}
		markChanged();
		return sum;
		
	}

	public boolean containsFactor(String s) {
		return variables().contains(s);
	}

	/**
	 * Copies by printing and re-parsing through the constructor that skips normalisation, keeping
	 * the same context, so the copy is only as faithful as the toString round trip.
	 */
	@Override
	public Expression clone() {
		return new Expression(this.toString(),context);
	}

	/**
	 * Builds a recording "1" and divides it by a clone of this expression, leaving this one
	 * unchanged.
	 */
	public Expression reciprocal() {
		Expression clone = clone();
		return (new Expression("1",true)).divideEachBy(clone);
	}

	/**
	 * Rounds a clone, so this expression keeps its unrounded numbers.
	 */
	public String toStringRounded(int exponent) {
		Expression clone = clone();
		clone.roundNumbers(exponent);
		return clone.toString();
	}
	
	/**
	 * Builds a regex that matches a letter, digit, closing parenthesis or hash followed by any
	 * function marker, such as "#S#"; the hash marker fills placeholder {0} inside the character
	 * class and the alternation fills {1}.
	 */
	private static String buildFunctionMarkerRegex() {
		String alternation = buildFunctionMarkerAlternation();
		return MathUtil.format("[a-zA-Z0-9\\){0}]({1})", hashMarker, alternation);
	}

	/**
	 * Joins every marker as "#E#|#S#|..." using the hash marker on both sides.
	 */
	private static String buildFunctionMarkerAlternation() {
		String alternation = "";
		for (int i = 0; i < functionCount; i++) {
			alternation += hashMarker + markerNames[i] + hashMarker;
			if (i < functionCount - 1) 
				alternation += "|";
		}
		return alternation;
	}

	/**
	 * Swaps each function opener such as "sin(" for its marker "#S#", which also removes the
	 * opening parenthesis; this stops the implicit-multiplication pass from splitting the name or
	 * treating name and bracket as a product.
	 */
	private static String markFunctionNames(String expr) {
		for (int i = 0; i < functionCount; i++) {
			
			String f = functionOpens[i];
			
			expr = expr.replace(f, hashMarker + markerNames[i] + hashMarker);
		}
		return expr;
	}

	/**
	 * Treats two nulls as equal and one null as unequal; otherwise defers to equals.
	 */
	public static boolean objectsEqual(Object pl1,Object pl2) {
		if (pl1 == null && pl2 == null) return true;
		if (pl1 == null && pl2 != null) return false;
		if (pl1 != null && pl2 == null) return false;
		return pl1.equals(pl2);
	}

	// Removes spaces, replaces PI by its value and inserts explicit multiplication signs
	public static String normalizeExpression(String expr) {
		// Spaces are removed first so the adjacency regexes below see neighbouring characters
		// directly.
		expr = expr.replace(" ", "");			
		// piPattern is case-insensitive and only matches PI not touching a letter or digit, so
		// "2*pi" is replaced but "pin" is not.
		expr = piPattern.matcher(expr).replaceAll("3.141592653589793");
		expr = markFunctionNames(expr);
		String functionMarker = buildFunctionMarkerRegex();
		// Each pass finds one character directly before a marker, such as "2#S#", and replaces
		// every occurrence of that text with the times sign between the two characters; passes
		// repeat until nothing matches, which relies on the inserted sign not being in the
		// preceding character class.
		boolean foundMultiplySymbol = true;
		while (foundMultiplySymbol) {
			foundMultiplySymbol = false;
			Matcher m = compilePattern(functionMarker).matcher(expr);		
			if (m.find()) {
				foundMultiplySymbol = true;
				String replace = m.group(0);
				// Because replace changes every occurrence of the matched text, one pass can fix
				// several identical spots at once.
				expr = expr.replace(replace, replace.substring(0,1)+ExprUtils.times+replace.substring(1));
			}
		}		
		// Now replace implicit multiply sign
		
		foundMultiplySymbol = true;
		// Same loop for plain adjacency: "2x(y+1)" becomes 2·x(y+1) and then 2·x·(y+1), with ·
		// standing for ExprUtils.times.
		String implicitRegex = implicitMultiplyRegex();
		while (foundMultiplySymbol) {
			foundMultiplySymbol = false;
			Matcher m = compilePattern(implicitRegex).matcher(expr);
			if (m.find()) {				
				foundMultiplySymbol = true;
				String replace = m.group(0);
				expr = expr.replace(replace, replace.substring(0,1)+ExprUtils.times+replace.substring(1));
			}
		}
		// Markers are turned back into function openers only after both multiplication passes, so
		// "sin(" itself never gets a sign inserted.
		expr = unwrapFunctionNames(expr);		
		// Drops any asterisk that sits directly after an opening parenthesis, so no bracketed
		// group begins with a multiplication sign.
		expr = expr.replaceAll("\\(\\*", "(");
		
		return expr;	
	}

	/**
	 * Reverses markFunctionNames, restoring each "#X#" marker to its opener with its parenthesis.
	 */
	private static String unwrapFunctionNames(String expr) {
		for (int i = 0; i < functionCount; i++) {
			expr = expr.replace(hashMarker + markerNames[i]
					+ hashMarker, functionOpens[i]);
		}
		return expr;
	}

	/**
	 * The first alternative matches a letter, digit or ")" followed by a letter or "("; the second
	 * matches a letter or ")" followed by a number of at least two digits, so "x23" or "x2.5" gets
	 * a sign but "x2" does not.
	 */
	private static String implicitMultiplyRegex() {
		return "((["
			+ "a-zA-Z0-9\\)"
			+ "]"
			+ "["
			+ "a-zA-Z\\("
			+ "])|(["
			+ "a-zA-Z\\)"
			+ "]\\d+\\.?\\d+))";
	}

	
	/**
	 * termStrings yields each term's sign, so this is true only when no term carries the plus
	 * sign.
	 */
	public boolean hasNoAddition() {
		return !termStrings().contains(ExprUtils.plus);
	}

	/**
	 * True for exactly one term that is constant.
	 */
	public boolean isSingleBareTerm() {
		return termCount() == 1 && ((Polynomial) terms.get(0)).isConstant();
	}

	public boolean isSingleSimpleTerm() {
		return termCount() == 1 && ((Polynomial) terms.get(0)).isOne();
	}

	public boolean isSingleThirdKindTerm() {
		return termCount() == 1 && ((Polynomial) terms.get(0)).isZero();
	}
	
	/**
	 * Starts from a parsed "1" and overwrites its only term with a copy of pl, taking the context
	 * from pl.workspace instead of the fresh recorder the constructor made.
	 */
	public static final Expression fromTerm(Polynomial pl) {
		Expression e = new Expression("1");
		e.context = pl.workspace;
		e.termList().set(0,pl.clone());
		return e;
	}

	/**
	 * Uses Double.toString, so 2 becomes "2.0".
	 */
	public static final Expression fromDouble(Double d) {
		return new Expression(d.toString());
	}
	
	/**
	 * Goes through normalisation and records steps.
	 */
	public static final Expression fromStringRaw(String s) {
		return new Expression(s,true);
	}

	/**
	 * Skips normalizeExpression, so implicit products are not expanded here, and records no steps.
	 */
	public Expression(String str) {
		parseTerms(str,new StepRecorder(this,false,null,null,false,false,false,"*"));
	}

	/**
	 * Whatever separateTerms returns is split so that each plus or minus sign starts a new piece,
	 * and each piece becomes one Polynomial.
	 */
	public void parseTerms(String str,StepRecorder context) {

		this.context = context;
		String termsSeparated = context.steps2.separateTerms(str,context);
		
		// A space is put before every sign, so "3x+2y-1" becomes "3x +2y -1" and splits into "3x",
		// "+2y" and "-1", each keeping its sign.
		termsSeparated = termsSeparated.replace(ExprUtils.plus, " " + ExprUtils.plus);
		termsSeparated = termsSeparated.replace(ExprUtils.minus, " " + ExprUtils.minus);
		termsSeparated = termsSeparated.trim();
		String[] exprsArr = termsSeparated.split("\\s+");
		for (String s:exprsArr) {
			terms.add(new Polynomial(s,context));
			s.charAt(0);
		}
	}
	
	public Expression(String str,boolean recordSteps) {
		this(str, recordSteps, null);
	}

	public Expression(String str, boolean recordSteps, List prefix) {
		this(str, recordSteps, prefix, null, false, false, false, "*");
	}

	/**
	 * The only constructor path that builds a recorder from these flags and also normalises the
	 * input string.
	 */
	public Expression(String str, boolean recordSteps, List prefix, List steps, boolean inlineformat,
			boolean omitsign, boolean brackify, String multiply) {
		context =new StepRecorder(this, recordSteps, prefix, steps, inlineformat, omitsign, brackify, multiply);		
		parseTerms(normalizeExpression(str),context);
	}

	/**
	 * A null context is replaced by a non-recording default; the string is not normalised.
	 */
	public Expression(String str, StepRecorder context) {
		parseTerms(str,context==null?new StepRecorder(this,false,null,null,false,false,false,"*"):context);
	}

	public boolean raiseSingleTermTo(Expression ex) {
		if (termCount() != 1) {
			return false;
		}
		Polynomial pl = (Polynomial) termList().get(0);
		return pl.multiplyPowers(ex);
	}

	public Expression times(Expression ex) {
		return timesAt(ex,-1,true);
	}

	/**
	 * termNo is a term left unmultiplied and copied as is; -1 matches no index, so every term is
	 * multiplied.
	 */
	public Expression timesAt(Expression ex, int termNo, boolean negative) {
		Expression clone = clone();
		// With negative false, the whole expression is first merged into one Polynomial, so the
		// result has a single term.
		if (!negative)
			return Expression.fromTerm(Polynomial.ofExpression(clone).times(Polynomial.ofExpression(ex)));
		List trms = new ArrayList();
		for (int i = 0,to = termCount(); i < to; i++) {
			Polynomial t = (Polynomial) terms.get(i);
			// Reads terms from this expression but stores the products in the clone, so this one
			// is unchanged; e.g. (a+b) with termNo 1 gives a·c and b for ex c.
			if (i != termNo)
				trms.add(t.times(Polynomial.ofExpression(ex)));
			else
				trms.add(t.clone());
		}
		clone.setTerms(trms);
		return clone;
	}

	public Expression multiplyBy(Polynomial pl) {
		return multiplyAt(pl,-1);
	}

	/**
	 * Same as timesAt without the merge branch: each term except termNo is multiplied by pl, on a
	 * clone.
	 */
	public Expression multiplyAt(Polynomial pl,int termNo) {
		Expression clone = clone();
		List trms = new ArrayList();
		for (int i = 0,to = termCount(); i < to; i++) {
			Polynomial t = (Polynomial) terms.get(i);
			if (i != termNo)
				trms.add(t.times(pl));
			else
				trms.add(t.clone());
		}
		clone.setTerms(trms);
		return clone;
	}

	/**
	 * Changes this expression: one term just flips its sign; several terms are wrapped into a
	 * single Polynomial with flipped sign, so the term count drops to one.
	 */
	public Expression negate() {
		if (termCount() == 1) {
			negateAllTerms();
		} else {
			Polynomial pl = Polynomial.ofExpression(clone());
			pl.toggleSign();
			terms = new ArrayList();
			terms.add(pl);
		}
		return this;
	}

	//	3ab^2+6b^2 => 3b^2(a+2)
	public List splitCommonFactor() {
		// Each term is split in two by splitFraction; the first part replaces the term and the
		// second is kept in polys. basePower is the product of all second parts.
		int to = termCount();
		Expression exput = clone();
		List polys = new ArrayList();
		Polynomial basePower = null;
		for (int i = 0; i < to; i++) {
			Polynomial pl = (Polynomial) exput.termList().get(i);
			List splitFactors = pl.splitFraction();
			exput.termList().set(i,(Polynomial) splitFactors.get(0));
			polys.add((Polynomial) splitFactors.get(1));
			if (basePower == null) {
				basePower = (Polynomial) splitFactors.get(1);
			} else {
				basePower = basePower.times((Polynomial) splitFactors.get(1));
			}
		}
		// Term j is multiplied by the second part of every other term, because multiplyAt skips
		// index i; for parts (a,p) and (b,q) the result is a·q and b·p over basePower p·q.
		for (int i = 0; i < to; i++) {
			Polynomial pl = (Polynomial) polys.get(i);
			// A constant second part equal to 1 is skipped because multiplying by it changes
			// nothing.
			if (pl.isConstant() && pl.constantValue() != 1) {
				exput = exput.multiplyAt(pl, i);
			} else if (!pl.isConstant()) {
				exput = exput.multiplyAt(pl, i);
			}
		}
		basePower.combineLikeTerms();
		List returnList = new ArrayList();
		returnList.add(exput);
		returnList.add(basePower);
		return returnList;
	}

	/**
	 * Returns -1 when there are no terms.
	 */
	public int maxExponent() {
		int maxExp = -1;
		for (Polynomial pl:(List<Polynomial>) termList())
			maxExp = Math.max(maxExp,pl.maxExponent());
		return maxExp;
	}

	public List exponentList() {
		List exps = new ArrayList();
		for (Polynomial pl:(List<Polynomial>) termList()) exps.add(pl.maxExponent());
		return exps;
	}

	/**
	 * Each entry is the term's exponentOf value for ex, not a list position; collectTerms groups
	 * terms by these values.
	 */
	public List termIndexes(Object ex) {
		int to = termCount();
		List terms = new ArrayList();
		for (int i = 0; i < to; i++) {
			terms.add(((Polynomial) this.terms.get(i)).exponentOf(ex));
		}
		return terms;
	}

	public List exponentsOfVariable(String s) {
		List terms = new ArrayList();
		for (int i = 0,to = termCount(); i < to; i++) {
			Polynomial pl = (Polynomial) this.terms.get(i);
			int eponentOfVar = pl.exponentOfVariable(s);
			terms.add(eponentOfVar);
		}
		return terms;
	}

	public List coefficientsOf(String s) {

		int to = termCount();
		List terms = new ArrayList();
		for (int i = 0; i < to; i++) {
			Polynomial pl = (Polynomial) this.terms.get(i);
			Object pow = pl.powerOf(s);
			terms.add(pow);
		}
		return terms;
	}
	/**
	 * Appends the whole of ex as one Polynomial term, changing this expression; null leaves it
	 * unchanged.
	 */
	public Expression addExpression(Expression ex) {
		if (ex == null) {
			return this;
		}
		return addTerm(Polynomial.ofExpression(ex));
	}

	/**
	 * Goes through fromDouble, so the exponent text is the Double form, such as "2.0".
	 */
	public Expression raisedTo(double exponent) {
		return raisedToExpression(Expression.fromDouble(exponent));
	}

	
	/**
	 * Stores a copy, so later changes to pl do not reach this expression.
	 */
	public Expression addTerm(Polynomial pl) {
		if (pl == null) {
			return this;
		}
		termList().add(pl.clone());
		
		return this;
	}

	/**
	 * An exponent of one returns a plain copy; a constant base needs no brackets, any other base
	 * is bracketed before "^(...)".
	 */
	public Expression raisedToExpression(Expression ex) {
		if (ex.isSingleSimpleTerm()) {
			return clone();
		}
		if (isSingleBareTerm())
			return new Expression(toString() + "^(" + ex.toString() + ")",true);
		return new Expression("(" + toString() + ")^(" + ex.toString() + ")",true);
	}

	/**
	 * Each pass merges term i with only the first later term sharing its base and skips that
	 * partner, so passes repeat until one makes no merge: [2x,3x,4x] gives [5x,4x], then [9x],
	 * then stops.
	 */
	public void combineLikeTerms() {
		do {
			List trms = new ArrayList();
			List ignoreIndex = new ArrayList();
			for (int i = 0,to = termCount(); i < to; i++) {
				if (ignoreIndex.contains(i))
					continue;
				for (int j = i + 1; ; j++) {
					if (j >= to) {
						trms.add((Polynomial) terms.get(i));
						break;
					}
					if (((Polynomial) terms.get(i)).sharesBaseWith((Polynomial) terms.get(j))) {
						trms.add(((Polynomial) terms.get(i)).add2((Polynomial) terms.get(j)));
						ignoreIndex.add(j);
						break;
					}
				}
			}
			// The loop ends only when a pass leaves the term count unchanged.
			int originalSize = termCount();
			if (trms.size() == originalSize)
				break;
			setTerms(trms);
		} while (true);
	}

	/**
	 * Does nothing when there is no context.
	 */
	public void markChanged() {
		if (context !=null)
			context.recordStep();
	}

	public List termStrings() {
		List strs = new ArrayList();	

		for (int i = 0,to = this.termCount(); i < to; i++) {
			Polynomial pl = (Polynomial)this.termList().get(i);
			String chGet = pl.getSign();	
			strs.add(chGet);	
		}
		return strs;
	}

	/**
	 * Clears the range from start up to start+length; if no term is left, a single "0" term is
	 * added without a context.
	 */
	public void removeTerms(int start, int length) {
		termList().subList(start,length+start).clear();
		if (termList().size()==0)
			terms.add(new Polynomial("0"));
	}

	/**
	 * Collects each term's variables and removes duplicates.
	 */
	public List<String> variables() {
		List vars = new ArrayList();
		for (Polynomial pl:(List<Polynomial>) termList()) {
			vars = MathUtil.concat(vars, pl.getVariables());
		}
		return MathUtil.distinct(vars);
	}

	public void roundNumbers(int ex) {
		int to = termCount();
		for (int i = 0; i < to; i++) {
			Polynomial pl = (Polynomial) termList().get(i);
			pl.roundNumbers(ex);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!Expression.class.isAssignableFrom(obj.getClass())) {
			return false;
		}
		Expression final_obj = (Expression) obj;
		// Checked both ways, and each match uses a term index once, so duplicates count and term
		// order does not matter.
		return sameTermsAs(final_obj) && final_obj.sameTermsAs(this);
	}

	public boolean anyTermHasUnknown() {
		int to = termCount();
		boolean unknown = false;
		for (int i = 0; i < to; i++) {
			Polynomial pl = (Polynomial) terms.get(i);
			// Short-circuit evaluation: after one term returns true, simplifyTerms is not called
			// on the remaining terms.
			unknown = unknown || pl.simplifyTerms();
		}
		return unknown;
	}

	

	/**
	 * Sorting changes this expression; the final string is added only if the collected steps lack
	 * it.
	 */
	public List toStringWithSteps() {	

		List stps = collectStepsDefault();
		sortTerms();
		String currentString = toString();
		if (!stps.contains(currentString))
			stps.add(currentString);
		
		return context.applyAffixes(stps);
	}
	/**
	 * Each term is simplified first; terms whose constant product is zero are dropped, and an
	 * empty result becomes a single "0" term.
	 */
	public void removeZeroTerms() {
		List trms = new ArrayList();
		for (Polynomial pl:(List<Polynomial>) terms) {
			pl.combineLikeTerms();
			if (pl.constantProduct() != 0) {
				trms.add(pl);
			}
		}
		if (trms.size() == 0) {
			trms.add(new Polynomial("0",context));
		}
		terms = trms;
	}

	// wrapper
	public List collectStepsDefault() {
		// Passing null makes applyStep use Workings.workingsOf.
		return applyStep(null,null);
	}

	/**
	 * Works on a clone, so this expression's terms are not replaced.
	 */
	public List derivativeTerms(String ch) {
		Expression differentiated = clone().differentiate(ch);
		return differentiated.terms;
	}
	/**
	 * A null workingsfunc falls back to Workings.workingsOf(this, ex).
	 */
	public List applyStep(Workings.WorkingsFunction workingsfunc, Object ex) {
		Workings.WorkingsFunction final_wfunc = workingsfunc == null ? new Workings.WorkingsFunction() {
			@Override
			public List run(Object obj, Object obj1) {
				return Workings.workingsOf(obj, obj1);
			}
		}
				: workingsfunc;
		return final_wfunc.run(this, ex);
	}

	/**
	 * One constant product per term, in term order.
	 */
	public List coefficientValues() {
		int to = termCount();
		List values = new ArrayList();
		for (int i = 0; i < to; i++) {
			values.add(((Polynomial) terms.get(i)).constantProduct());
		}
		return values;
	}

	
	public Expression sortTerms() {
		return sortByExponent(null);

	}

	
	/**
	 * Works on a clone; terms are grouped by the exponent of varToCollect, each group is merged
	 * into one term, and the groups come out highest exponent first.
	 */
	public Expression collectTerms(Object varToCollect) {
		Expression clone = clone();
		// LinkedHashMap keeps first-seen order, though the keys are sorted ascending just below.
		Map<Integer, List> exponentToTermIndex = new LinkedHashMap();
		int i = 0;
		for (Integer trmindex : (List<Integer>) clone.termIndexes(varToCollect)) {
			if (exponentToTermIndex.containsKey(trmindex)) {
				((List) exponentToTermIndex.get(trmindex)).add(i);
			} else {
				List li = new ArrayList();
				li.add(i);
				exponentToTermIndex.put(trmindex, li);
			}
			i++;
		}

		List<Integer> exponents = MathUtil.toList(exponentToTermIndex.keySet());		
		Collections.sort(exponents);
		List newterms = new ArrayList();
		for (int index : exponents) {
			List termsAtIndex = (List) exponentToTermIndex.get(index);
			Expression commomExpons = null;
			Polynomial commonDenominator = null;
			String labelVar = varToCollect.toString();

			Expression commonExpr = null;
			// Exponent 1 uses the variable itself as the shared factor; above 1, the variable gets
			// the exponent through HtmlFormat.superscript, in brackets when its name is longer
			// than one character.
			if (index == 1) {
				commonDenominator = new Polynomial(labelVar);
			} else if (index > 1) {
				if (labelVar.length() == 1) {
					commonDenominator = (Polynomial) new Expression(labelVar + HtmlFormat.fillPlaceholder(index, HtmlFormat.superscript)).termList().get(0);
				} else {
					commonDenominator = (Polynomial) new Expression("(" + labelVar + ")" + HtmlFormat.fillPlaceholder(index, HtmlFormat.superscript)).termList().get(0);
				}
				commonExpr = new Expression("" + index);
			}
			
			for (int x : (List<Integer>) termsAtIndex) {
				// Terms with exponent zero or below are copied unchanged.
				if (index <= 0) {
					newterms.add((Polynomial) clone.termList().get(x));
					continue;
				}

				// Removes the variable from each term in the group; the leftovers are gathered
				// into commomExpons.
				Polynomial removedTerm = ((Polynomial) clone.termList().get(x)).removeTerm(varToCollect,
						Polynomial.Connector.TIMES, commonExpr);
				if (commomExpons == null)
					commomExpons = Expression.fromTerm(removedTerm);
				else
					commomExpons.addTerm(removedTerm);				
			}
			if (index > 0) {
				// A leftover of one gives just the factor, a single constant gives number times
				// factor, anything else is multiplied out; e.g. 3x²+2x² leaves 3 and 2, which
				// become (3+2) times x².
				if (commomExpons.isSingleSimpleTerm()) {
					newterms.add(commonDenominator);
				} else if (commomExpons.isSingleBareTerm()) {
					newterms.add(Polynomial.ofNumber(commomExpons.singleValue()).times(commonDenominator));
				} else {					
					// A leading minus is moved onto the factor so the bracketed part starts
					// positive.
					if (((Polynomial) commomExpons.termList().get(0)).getSign().equals(ExprUtils.minus)) {
						commonDenominator.toggleSign();
						commomExpons.negateAllTerms();
					}
					Polynomial multiplied = Polynomial.ofExpression(commomExpons).times(commonDenominator);
					multiplied.combineLikeTerms();
					newterms.add(multiplied);
				}
			}
		}
		// Exponents were handled ascending, so reversing puts the highest first.
		Collections.reverse(newterms);
		clone.setTerms(newterms);
		clone.flattenTerms();
		return clone;
	}

	/**
	 * Bubble sort by exponentOf(var), largest first; only strictly smaller exponents swap, so
	 * equal ones keep their order, and this expression is changed.
	 */
	public Expression sortByExponent(Object var) {

		int to = termCount();
		if (to < 2)
			return this;
		boolean changeCheck = true;
		int lessto = to;
		while (changeCheck) {
			changeCheck = false;
			// Each pass bubbles the smallest remaining exponent to the end, so the scanned range
			// shrinks by one.
			for (int i = 0; i < lessto - 1; i++) {
				int exp1 = ((Polynomial) terms.get(i)).exponentOf(var);
				int exp2 = ((Polynomial) terms.get(i + 1)).exponentOf(var);
				if (exp1 < exp2) {
					Polynomial temp = (Polynomial) terms.get(i);
					terms.set(i,(Polynomial) terms.get(i + 1));
					terms.set(i + 1,temp);
					changeCheck = true;
				}
			}
			lessto--;
		}

		return this;
	}

	public int termCount() {
		return terms.size();
	}

	/**
	 * Copies length terms from startTerm; if the range runs past the last term, the result is the
	 * plain "0" expression, not a partial copy.
	 */
	public Expression subTerms(int startTerm, int length) {
		Expression begin = new Expression("0");
		List trms = new ArrayList();		
		for (int i = 0; i < length; i++) {
			int actual = i + startTerm;
			if (actual >= termCount())
				return begin;
			trms.add(((Polynomial) this.termList().get(actual)).clone());
		}
		begin.setTerms(trms);
		return begin;
	}
	/**
	 * Builds a new expression on the same context whose terms are each term's without(ch) result.
	 */
	public Expression differentiate(String ch) {
		int from = termCount();		
		Expression workings = new Expression("1",context);
			
		List termsList = new ArrayList();
		
		for (int i = 0; i < from; i++) {			
			Polynomial differentiate = ((Polynomial) terms.get(i)).without(ch);
			termsList.add(differentiate);
		}					
		workings.setTerms(termsList);
		return workings;
	}

	public void setTerms(List trms) {
		terms = trms;
	}

	

	/**
	 * Flag value 2 is Pattern.CASE_INSENSITIVE.
	 */
	static Pattern piPattern = Pattern.compile("(?<![a-zA-Z0-9])PI(?![a-zA-Z0-9])",2);
	public static String piToken = "PI";

	public void substituteAll(Map subsMap) {		
		for (Polynomial pl:(List<Polynomial>)terms)					
			pl.substitute(subsMap);			
	}

	/**
	 * Returns the smallest of the per-term minimum exponents.
	 */
	public int gcdExponent() {
		List gpexp = termExponents();
		
		return (Integer) MathUtil.min(gpexp);
	}

	/**
	 * A null map does nothing; otherwise each term substitutes with firstVar.
	 */
	public void substituteIn(Map subsMap, String firstVar) {
		if (subsMap == null)
			return;
		for (Polynomial pl:(List<Polynomial>) termList()) {
			pl.substituteVariable(subsMap, firstVar);
		}
	}

	public List termExponents() {
		List power = new ArrayList();

		for (int j = 0,to = termCount(); j < to; j++) {
			power.add(((Polynomial) terms.get(j)).minExponent());
		}
		return power;
	}

	/**
	 * Appends ex as one negated Polynomial, changing this expression; null leaves it unchanged.
	 */
	public Expression subtractExpression(Expression ex) {
		if (ex == null) {
			return this;
		}
		return appendNegatedTerm(Polynomial.ofExpression(ex));
	}
	

	/**
	 * Starts from one empty string and folds each term's own workings in through combineWorkings,
	 * then adds the default steps and simplifies the operators.
	 */
	public List splitByVariable(String var) {
		List workings = new ArrayList();
		workings.add("");
		for (int i = 0,to = termCount(); i < to; i++) {
			Polynomial pl = (Polynomial) terms.get(i);
			
			List derivativeOfTerm = pl.differentiate(var);
			terms.set(i, pl);			
			workings = Workings.combineWorkings(workings, derivativeOfTerm, Expression.class, false, false);
		}
		workings.addAll(collectStepsDefault());
		return Workings.simplifyOperators(workings);
	}
	/**
	 * Negates a copy so the caller's pl keeps its sign.
	 */
	public Expression appendNegatedTerm(Polynomial pl) {
		Polynomial clone = pl.clone();
		clone.toggleSign();
		return addTerm(clone);
	}

	/**
	 * Divides this expression's terms and stores the quotients in a clone, leaving this one
	 * unchanged.
	 */
	public Expression divideEachBy(Expression ex) {
		Expression clone = clone();
		List<Polynomial> resultTerms = new ArrayList();
		for (Polynomial pl:(List<Polynomial>)terms) {
			resultTerms.add(pl.divideByExpression(ex));
		}
		clone.setTerms(resultTerms);
		return clone;

	}

	public Expression negateAllTerms() {
		for (Polynomial pl:(List<Polynomial>)terms) pl.toggleSign();
		return this;
	}

	/**
	 * Same as divideEachBy with a single Polynomial divisor, reading the clone's terms.
	 */
	public Expression divideAllBy(Polynomial pl) {
		Expression clone = clone();
		List newTerms= new ArrayList();
		for (Polynomial tlo:(List<Polynomial>)clone.terms)
			newTerms.add(tlo.divideBy(pl));
		clone.setTerms(newTerms);
		return clone;
	}

	/**
	 * Greedy matching: each term here claims the first equal, unused term there; any term left
	 * unmatched fails.
	 */
	public boolean sameTermsAs(Expression final_obj) {

		if (termCount() != final_obj.termCount()) {
			return false;
		}
		List usedIndex = new ArrayList();
		for (Polynomial val:(List<Polynomial>)terms) {
			int index = 0;
			boolean allowBreak = false;
			for (Polynomial val1:(List<Polynomial>)final_obj.termList()) {
				if (val.equals(val1) && !usedIndex.contains(index)) {
					usedIndex.add(index);
					allowBreak = true;
					break;
				}
				index++;
			}
			if (!allowBreak)
				return false;
		}
		return true;
	}

	public List<Polynomial> termList() {
		return terms;
	}

	/**
	 * Sums each term's value, treats a total below ExprUtils.tinyEpsilon in size as zero, rounds
	 * it, then replaces all terms with that one number.
	 */
	public double evaluateWith(Map subsMap) {
		double sumUp = 0.0D;
		for (Polynomial pl:(List<Polynomial>)terms) {
			double v = pl.evaluate(subsMap);
			sumUp += v;
			markChanged();
		}
		double roundedVal = MathUtil.round(Math.abs(sumUp) < ExprUtils.tinyEpsilon ? 0.0D : sumUp,ExprUtils.decimalPlaces);		
		terms.clear();
		terms.add(new Polynomial(roundedVal + "",context));
		markChanged();
		return roundedVal;
	}
	
	/**
	 * Writes the substitution text as the first step, e.g. keys a, b, c give "Substituting a by 1
	 * , b by 2  and c by 3 ".
	 */
	public double substituteAndEvaluate(Map subsmap) {
		String measureStringSteps = "";
		
	  	if(subsmap != null && subsmap.size() > 0) 
			{
				measureStringSteps += "Substituting ";
				int ixStep = 0, limit = subsmap.size();			
				List<String> keylist=new ArrayList(subsmap.keySet());				
				for (String key : keylist) {
					measureStringSteps += key + " by " + subsmap.get(key)+" ";
					// "and" goes before the last key; commas go after the earlier ones.
					if (ixStep == limit - 2 && limit >= 2) {
						measureStringSteps += " and ";
					} else if (ixStep < limit - 1) {
						measureStringSteps += ", ";
					}
					
					ixStep++;
				}
				substituteAll(subsmap);
				toString();
				markChanged();
			}
			else
			{
				// With no map, evaluation runs on an empty map and the inserted step text is
				// empty.
				subsmap=new LinkedHashMap();
			}			
			
			double value = evaluateWith(subsmap);
			this.context.steps.add(0,HtmlFormat.fillPlaceholder(measureStringSteps,HtmlFormat.blueTextAlt));
			return value;
	}

	/**
	 * Joins each term's own text; a leading plus sign is cut off, so "+3x-2" prints as "3x-2".
	 */
	@Override
	public String toString() {
		if (termCount() == 0) {
			return "";
		}
		String op = "";
		for (Polynomial pl:(List<Polynomial>)terms) {
			String sgn = pl.getSign();
			op += pl.toString();
		}
		if (op.equals("")) {
			return "";
		}
		String substring = op.substring(0,1);
		return substring.equals(ExprUtils.plus)?op.substring(1):op;
	}

	/**
	 * True when no term reports -1 as its maximum exponent and at least one term reaches 1.
	 */
	public boolean hasNonNegativeExponents() {
		return !exponentList().contains(-1) && maxExponent() >= 1;
	}



	/**
	 * Factorises, then prints the joined term as the answer and as a " = answer" working line.
	 */
	public Map solveWithWorkings() {
		List workings = new ArrayList();
		String second4 = "";
		Map factoriseWC = new LinkedHashMap();
		factoriseWC=factorize();		
				
		second4 = Expression.fromTerm((Polynomial) factoriseWC.get("jointerm")).toString();
		workings.add(" = " + second4);
		factoriseWC.put("answer", second4);
		factoriseWC.put("workings", workings);
		return factoriseWC;
	}

	/**
	 * Result keys: jointerm, the product of the factors found; factors, the list of factor
	 * expressions; hcf; exprWithoutHCF; and unknownTerm, set only when no common variable is
	 * found.
	 */
	public Map factorize() {
		Map result = new LinkedHashMap();
		Polynomial coefficient = null;
		List factors = new ArrayList();
		result.put("jointerm", coefficient);// join term i.e hcf*...*unknown
		result.put("factors", factors);// factors that are multiplied to give
										// the expression:hcf,unknown,factor
		Expression withoutHCF = clone();
		int size = termCount();
		// Any value of 1 or less leaves the expression undivided and adds no numeric factor.
		int hcf = ExprUtils.greatestCommonFactor(coefficientValues());
		result.put("hcf", hcf);

		
		
		if (hcf > 1) {
			withoutHCF = withoutHCF.divideAllBy(new Polynomial("" + hcf,context));
			withoutHCF.collectStepsDefault();
			coefficient = new Polynomial("" + hcf,context);
			factors.add(fromStringRaw("" + hcf));

		}

		result.put("exprWithoutHCF", withoutHCF.clone());

		List uniqueVars = withoutHCF.variables();

		int unknowns = uniqueVars.size();
		String unknownTerm = "";
		for (int j = 0; j < unknowns; j++) {
			// Exponents come from this expression, not the divided copy; a variable with exponent
			// 0 or -1 in any term is skipped.
			List varExp = exponentsOfVariable((String) uniqueVars.get(j));
			if (varExp.contains(0) || varExp.contains(-1))
				continue;
			// With exponents [2,4] and a helper result of 2, x adds "x^(2)"; a second common
			// variable y adds "*y".
			int varGcd = ExprUtils.greatestCommonFactor(varExp);
			if (unknownTerm.equals(""))
				unknownTerm += (String) uniqueVars.get(j);
			else
				unknownTerm += "*" + (String) uniqueVars.get(j);
			if (varGcd > 1) {
				unknownTerm += "^(" + varGcd + ")";
			}
		}

		if (unknownTerm.equals("")) {
			result.put("unknownTerm", null);
		} else {
			Polynomial unknownConst = new Polynomial(unknownTerm,context);
			withoutHCF = withoutHCF.divideAllBy(unknownConst);
			withoutHCF.collectStepsDefault();
			withoutHCF.removeZeroTerms();
			if (coefficient == null)
				coefficient = unknownConst.clone();
			else
				coefficient = coefficient.times(unknownConst);
			factors.add(fromTerm(unknownConst));
		}

		// What remains after removing the common factors is passed to DivisionWorkings.factorise
		// unless it is one constant.
		if (!withoutHCF.isSingleBareTerm()) {
			Map quadraticFactorise = DivisionWorkings.factorise(withoutHCF);
			if (coefficient == null)
				coefficient = (Polynomial) quadraticFactorise.get("jointerm");
			else
				coefficient = coefficient.times((Polynomial) quadraticFactorise.get("jointerm"));
			result.put("jointerm", coefficient);
			factors.addAll((List) quadraticFactorise.get("factors"));
		}
		
		result.put("jointerm", coefficient);
		return result;
	}

	/**
	 * Returns 0.0 for anything other than a single constant term.
	 */
	public double singleValue() {
		if (isSingleBareTerm()) {
			return ((Polynomial) terms.get(0)).constantValue();
		}
		return 0.0D;
	}

	/**
	 * Several terms are wrapped through HtmlFormat.parenWrap; a single term is printed as is.
	 */
	public String toStringBracketed() {
		if (termCount() == 1) {
			return toString();
		}
		return HtmlFormat.fillPlaceholder(toString(),HtmlFormat.parenWrap);
	}
	/**
	 * Left bare only for one positive term of size one whose first power is null.
	 */
	public String toStringSingleBracketed() {
		if (termCount() == 1 && ((Polynomial)termList().get(0)).size()
				== 1 && ((Polynomial)termList().get(0)).getSign()
				.equals(ExprUtils.plus) && ((Polynomial)termList().get(0)).getPowers().get(0)
				== null )
			return toString();
		//wrap in brackets
		return HtmlFormat.fillPlaceholder(toString(),HtmlFormat.parenWrap);
	}

	/**
	 * True unless the product of the second parts from splitCommonFactor is the constant one.
	 */
	public boolean isFractional() 
	{
		Polynomial basePower = (Polynomial) splitCommonFactor().get(1);
		return !basePower.isConstant()
				|| (basePower.isConstant() && !basePower.isOne());
	}
	

	/**
	 * Splits a clone's terms by hasUnknown into two expressions; either entry is null when no term
	 * falls into it.
	 */
	public List splitUnknownTerms() {
		
		Expression unknowns = null;
		Expression constants = null;
		Expression clone = clone();		
		for (Polynomial term: (List<Polynomial>)clone.termList()) {
			if(term.hasUnknown()){
				if(unknowns == null)
					unknowns =  Expression.fromTerm(term);
				else
					unknowns.addTerm(term);
			}
			else{
				if(constants == null)
					constants =  Expression.fromTerm(term);					
				else
					constants.addTerm(term);
			}
		}
		List combined = new ArrayList();
		combined.add(unknowns);
		combined.add(constants);
		return combined;
	}

	/**
	 * hashMarker wraps the marker letters during normalisation and also appears in the
	 * function-marker character class.
	 */
	public static String hashMarker = "#", tildeMarker = "~", atMarker = "@", pipeMarker = "|", xMarker = "X";

	/**
	 * Matches a bracketed group with no parentheses inside, such as "(a+b)".
	 */
	public static String parenGroupRegex = "\\(" + "[^\\(\\)]+" + "\\)";

}
