/*
 * Polynomial algorithms that also build displayable workings: rational-root factorisation, long
 * division and the remainder theorem. Each returns a LinkedHashMap keyed by strings such as
 * workings, answer and flag, not a typed result. factorise tests candidate roots, passes any
 * unfactored part to longDivide and recurses on an exact quotient. remainderWorkings solves
 * divisor = 0 through EquationSolver and substitutes that root into the dividend. longDivide and
 * remainderWorkings sort their argument expressions in place before working.
 */
package algebra;

import app.helpers.MathUtil;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DivisionWorkings {

    // Factorises a single-variable polynomial using rational roots and long division
    public static Map factorise(Expression expression) {

        List workings = new ArrayList();

        Map result = new LinkedHashMap();

        List factors = new ArrayList();
        // The factors list is stored by reference, so factors added later appear in the returned
        // map without another put.
        result.put("factors", factors);
        // Starts as the whole expression, so the early returns still carry a jointerm.
        result.put("jointerm", Polynomial.ofExpression(expression));
        result.put("workings", workings);

        List vars = expression.variables();

        // Any negative exponent, or zero or several variables, returns the expression itself as
        // the only factor.
        if (!expression.hasNonNegativeExponents() || vars.size() != 1) {
            factors.add(expression.clone());
            return result;
        }

        // sort
        expression.sortTerms();

        String var = (String) vars.get(0);


        // One map reused for every candidate; each trial overwrites the single variable's value.
        Map subs = new LinkedHashMap();

        // adding roots as variable assigments in Map and substitute into expression;
        // if result is zero, add as factor to factors list

        List coeffs = expression.coefficientValues();

        // The degree caps how many linear factors the search looks for.
        int degree = expression.maxExponent();
        int termCount = expression.termCount();


        // candidate roots come from the factors of the first and last coefficients
        int cv0 = MathUtil.toInt(coeffs.get(0));
        // Uses the first and last coefficient values of the sorted terms; without a constant term
        // the last one belongs to a variable term, as with -1 in x^3-x.
        int cv1 = MathUtil.toInt(coeffs.get(termCount - 1));
        List coeffFactors0 = ExprUtils.factorsOf(cv0);
        coeffFactors0 = ExprUtils.withNegatives(coeffFactors0);

        List coeffFactors1 = ExprUtils.factorsOf(cv1);
        coeffFactors1 = ExprUtils.withNegatives(coeffFactors1);

        int factorsFound = 0;

        // Different factor pairs can reduce to the same root, such as (1,2) and (2,4), so roots
        // already tried are skipped.
        List seenRoots = new ArrayList();

        Double substVal;

        for (int cv0f : (List<Integer>) coeffFactors0) {
            for (int cv1f : (List<Integer>) coeffFactors1) {

                // calculate GCF for cv0f and cv1f
                ArrayList coeffFactors = new ArrayList();
                coeffFactors.add(cv0f);
                coeffFactors.add(cv1f);
                int gcf = ExprUtils.greatestCommonFactor(coeffFactors);

                // Dividing out the GCF gives the candidate factor k·var + c with root -c/k;
                // cv0f=2, cv1f=4 gives gcf 2, k=1, c=2, root -2.0 and factor x+2.
                int k = cv0f / gcf; // factor for var
                int c = cv1f / gcf; // factor for constant

                substVal = c * -1.0 / k;

                if (seenRoots.contains(substVal)) {
                    continue;
                }
                // Stops the inner loop once degree factors are found; the outer loop checks the
                // same condition below.
                if (factorsFound == degree) {
                    break;
                }

                seenRoots.add(substVal);

                subs.put(var, substVal);

                // test if this is a root (rounded), and add as a factor if so
                if (MathUtil.round(expression.clone().evaluateWith(subs), 10).doubleValue() == 0.0) {
                    // Builds the factor text: k=1, c=-3 gives x-3; k=-1, c=2 gives -x+2; k=2, c=1
                    // gives 2x+1.
                    String e0c = k == 1 ? "" : k + "";
                    e0c = k == -1 ? "-" : e0c;
                    String e1c = c >= 0 ? "+" + c : c + "";

                    String e = "" + e0c + var + e1c;

                    factors.add(new Expression(e, true));
                    factorsFound++;
                }

            }

            if (factorsFound == degree) {
                break;
            }
        }

        // join the factors found into one term
        int factorsLen = factors.size();
        // Product of the linear factors found so far; it stays null when none were found.
        Polynomial jointerm = null;
        Polynomial expressionCoeff;
        for (int i = 0; i < factorsLen; i++) {
            if (i == 0) {
                jointerm = Polynomial.ofExpression((Expression) factors.get(i));
            } else {
                expressionCoeff = Polynomial.ofExpression((Expression) factors.get(i));
                jointerm = jointerm.times(expressionCoeff);
            }
        }

        // With no root found, the whole expression is returned as the only factor and jointerm
        // keeps its initial value.
        if (factors.size() == 0) {
            factors.add(expression.clone());
            return result;
        }

        // all roots found
        if (factorsLen == degree) {
            // When as many linear factors as the degree are found, their product is returned with
            // no division step.
            result.put("factors", factors);
            result.put("jointerm", jointerm);

            return result;
        }

        // divide the expression by the first factor through long division


        Polynomial jointermInverse = jointerm.clone();
        jointermInverse.steps();

        List jointermExpressions = jointermInverse.getTerms();

        // The divisor for the next long division is the first Expression in the product's term
        // list.
        Expression nextFactor = (Expression) jointermExpressions.get(0);
        nextFactor.collectStepsDefault();
        int prevFactorsLen = factors.size();


        // longDivide sorts and works on its arguments, so a clone keeps the original expression
        // unchanged.
        Expression expression1 = expression.clone();
        Map qr = null;
        Expression quotient;
        Expression remainder = null;
        qr = DivisionWorkings.longDivide(expression1, nextFactor);
        remainder = (Expression) qr.get("remainder");
        quotient = (Expression) qr.get("quotient");

        int quotientDegree = quotient.maxExponent();

        // Exact division, judged after rounding to ExprUtils.decimalPlaces. The recursion can find
        // repeated roots missed above, since its tried-roots list starts empty.
        if (remainder.isSingleBareTerm() && MathUtil.round(remainder.singleValue(), ExprUtils.decimalPlaces).doubleValue() == 0d) {
            // no remainder: factorise the quotient further
            Map nestedLong = DivisionWorkings.factorise(quotient);

            // Nested factors are multiplied into jointerm and appended after this level's linear
            // factors, in the order the recursion returns them.
            List nestedFactors = (List) nestedLong.get("factors");
            int nestedFactorsLen = nestedFactors.size();
            for (int m = 0; m < nestedFactorsLen; m++) {

                expressionCoeff = Polynomial.ofExpression((Expression) nestedFactors.get(m));
                jointerm = jointerm.times(expressionCoeff);
            }

            factors.addAll(nestedFactors);


        } else {

            // An inexact division keeps the quotient as one unfactored factor; the remainder is
            // not recorded among the factors.
            Polynomial expressionCoeff2 = Polynomial.ofExpression(quotient);
            jointerm = jointerm.times(expressionCoeff2);
            factors.add(quotient);

        }

        result.put("jointerm", jointerm);

        return result;

    }


    // Polynomial long division; fills quotient, remainder, workings and answer,
    // flag stays 0 when the dividend and divisor conditions are not met.
    public static Map longDivide(Expression dividend, Expression divisor) {

        Expression remainder = dividend;

        List workings = new ArrayList();

        Map result = new LinkedHashMap();
        // Early exits return these defaults: no quotient, the dividend as remainder, flag 0 and
        // only the equation line in workings.
        result.put("quotient", null);
        result.put("remainder", dividend);
        result.put("workings", workings);
        result.put("answer", "");
        result.put("flag", 0);

        // Degrees are read before sorting; they feed the early checks and the loop's stopping
        // test.
        int dl = dividend.maxExponent();
        int dv = divisor.maxExponent();

        dividend.sortTerms();
        divisor.sortTerms();

        String equationDisplay = " " + dividend;
        equationDisplay = HtmlFormat.fillPlaceholder(equationDisplay, HtmlFormat.overlineMarkup);
        equationDisplay = HtmlFormat.fillPlaceholder(equationDisplay, HtmlFormat.semicolonMarkup);
        // The display puts the divisor before the dividend and fills the overline and semicolon
        // placeholders used for the division bracket.
        equationDisplay = divisor + " " + equationDisplay;

        workings.add(equationDisplay);

        // checks for negatives; if either is negative, skip
        if (!dividend.hasNonNegativeExponents() || !divisor.hasNonNegativeExponents()) {
            return result;
        }

        // checks if dividend degree equal or greater than divisor

        if (dv > dl) {
            return result;
        }

        // Each quotient term is the current remainder's first term divided by this leading divisor
        // term.
        Polynomial leadingTermDivisor = ((Polynomial) divisor.termList().get(0)).clone();

        Polynomial nextQuotientExpression;

        Expression quotient = null;

        boolean continueProcess = true;
        int loops = 0;

        // The cap of 100000 passes ends the loop even if the remainder's degree never falls below
        // the divisor's.
        while (continueProcess == true && loops < 100000) {

            loops++;

            Polynomial firstTerm = (Polynomial) remainder.termList().get(0);

            nextQuotientExpression = ((Polynomial) firstTerm.clone()).divideBy(leadingTermDivisor);
            nextQuotientExpression.steps();

            if (quotient == null) {
                quotient = Expression.fromTerm(nextQuotientExpression);
            } else {
                quotient = quotient.addTerm(nextQuotientExpression);
            }

            quotient.collectStepsDefault();


            // The divisor times the new quotient term is shown as an underlined subtraction line,
            // then taken away from the remainder.
            Expression multiple = (Expression) divisor.multiplyBy(nextQuotientExpression);
            multiple.collectStepsDefault();

            String subtractStep = HtmlFormat.appendSpaces("-", 3) + multiple.toString();
            subtractStep = HtmlFormat.fillPlaceholder(subtractStep, HtmlFormat.underlineMarkup);
            subtractStep = HtmlFormat.stepPrefix + subtractStep;

            workings.add(subtractStep);

            remainder = remainder.subtractExpression(multiple);
            remainder.collectStepsDefault();

            String remainderStep = remainder.toString();
            remainderStep = HtmlFormat.fillPlaceholder(remainderStep, HtmlFormat.overlineMarkup);

            workings.add(remainderStep);

            int remainderDegree = remainder.maxExponent();

            // Stops once the remainder's degree is below the divisor's; for (x^2+3x+2)/(x+1) the
            // passes give x with remainder 2x+2, then 2 with remainder 0, and degree 0 < 1 ends
            // the loop.
            if (remainderDegree < dv) {
                continueProcess = false;
            }
        }

        String ans = "Quotient = " + quotient.toString() + ", Remainder = " + remainder.toString();

        // The quotient goes at the top of the workings, above the equation line.
        workings.add(0, quotient.toString());

        result.put("remainder", remainder);
        result.put("quotient", quotient);
        result.put("answer", ans);
        // Flag 1 marks a completed division; callers read quotient and remainder from the map.
        result.put("flag", 1);

        return result;
    }


    // Remainder theorem workings for a polynomial divided by a linear expression
    public static Map remainderWorkings(Expression dividend, Expression divisor, String dividendVar, String dividendLetter) {
        List workings = new ArrayList();

        Map result = new LinkedHashMap();
        // Early exits return flag 0, an empty answer and the unchanged dividend as remainder.
        result.put("remainder", dividend);
        result.put("workings", workings);
        result.put("answer", "");
        result.put("flag", 0);

        int dl = dividend.maxExponent();
        int dv = divisor.maxExponent();

        dividend.sortTerms();
        divisor.sortTerms();

        // checks for negatives; if either is negative, skip
        if (!dividend.hasNonNegativeExponents() || !divisor.hasNonNegativeExponents()) {
            return result;
        }

        // checks if dividend degree equal or greater than divisor
        // and that the divisor is linear

        if (dv > dl || dv != 1) {
            // Only linear divisors continue; x-2 passes, while x^2+1 returns the defaults.
            return result;
        }

        Expression divisorValue = new Expression("" + dividendVar, true);

        // The dividend's first variable is the substitution key for both evaluations below.
        String divisorVarName = (String) dividend.variables().get(0);
        String funcName = dividendLetter + "(" + dividendVar + ")";
        String divisorRest = divisor.toString();


        workings.add(funcName + " = " + dividend.toString());

        workings.add(HtmlFormat.fillPlaceholder("According to remainder theorem, ", HtmlFormat.blueTextAlt));

        workings.add("Ramiander = " + funcName + " , where " + divisorRest + " = 0");

        Map crossINfo = EquationSolver.crossMultiplyFractions(divisorRest, "0", "=");
        List crossSteps = (List) crossINfo.get("workings");
        workings.addAll(crossSteps);
        // Double.valueOf needs plain numeric text here, or a NumberFormatException follows.
        String rightside = (String) crossINfo.get("rightside"); // i.e divisor's right side

        Map subs = new LinkedHashMap();
        subs.put(divisorVarName, Double.valueOf(rightside));


        Expression divisorValueS1 = new Expression(divisorValue.toString(), true);
        // Evaluating the bare variable with the solved value gives the root; for divisor x-2 and
        // variable x this is 2.0.
        Double divisorValueEvaluated = divisorValueS1.substituteAndEvaluate(subs);


        // Drops the first recorded step, so evaluation must have recorded at least one or
        // remove(0) throws.
        divisorValueS1.context.steps.remove(0);
        List divisionsteps = divisorValueS1.context.steps;

        // adding a message step
        workings.addAll(Workings.wrapEach("Remainder = " + dividendLetter + "(", divisionsteps, ")"));

        subs.put(divisorVarName, divisorValueEvaluated);

        Expression finalRemainder = new Expression(dividend.toString(), true);
        Double r = finalRemainder.substituteAndEvaluate(subs);
        finalRemainder.context.steps.remove(0);

        List remainderSteps = finalRemainder.context.steps;

        // The root is printed through Double.toString, so the heading reads like P(2.0) = followed
        // by each substitution step.
        workings.addAll(Workings.wrapEach(dividendLetter + "(" + divisorValueEvaluated.toString() + ") = ", remainderSteps, ""));

        // Unlike longDivide, the remainder is stored here as text, not as an Expression.
        result.put("remainder", r.toString());
        result.put("answer", r.toString());
        result.put("flag", 1);

        return result;
    }


}
