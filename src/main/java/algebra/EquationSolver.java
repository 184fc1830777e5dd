/*
 * Builds worked, step-by-step solutions as lists of display strings for linear equations and
 * inequalities, chained inequalities, quadratics and systems of equations. Linear relations all go
 * through crossMultiplyFractions. Quadratics go through factorise, completeSquareWithOperator and
 * solveFormula, which each return a map with flag, workings, answer, value1 and value2 keys. For
 * inequalities, explainInequality picks between two candidate ranges by testing the value 0, and
 * formatSolutionSet draws the chosen range as a number line. Systems are handled by
 * solveBySubstitution, which makes repeated passes over Equation objects. The addStep helpers turn
 * pieces into "left sign right" lines.
 */
package algebra;

import android.util.Pair;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import app.helpers.MultiplyWithCarryRandom;

import algebra.terms.Root;
import algebra.terms.SimplifiedExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Every member is static, and being abstract the class cannot be instantiated, so each method is
 * called through the class name.
 */
public abstract class EquationSolver {

	// tests 0 against the two possible ranges of an inequality and adds the chosen solution set
	private static String explainInequality(Expression expression, double valueA, double valueB, String sign, String variable, List<String> workings) {
	    // A new Expression is built from the text of the given one, so evaluating it at zero
	    // records its own steps without touching the caller's expression.
	    List<String> tempWorkings = new ArrayList<>();
	    tempWorkings.add(expression.toString() + " = ");
	    tempWorkings.add("= ");
	    Expression tempExpr = new Expression(expression.toString(), true, tempWorkings);
	    // The copy's step recorder must be active so that the substitution at zero leaves steps in
	    // context.steps, which are copied into the workings further down; a recorder is created if
	    // there is none, otherwise the existing one is switched on.
	    if (tempExpr.context == null) {
	        tempExpr.context = new StepRecorder(tempExpr, true, null, null, false, false, false, "*") ;
	    } 
	    else tempExpr.context.enabled = true;
	    
	    // The strict signs are the defaults, and both answer templates below are built from these
	    // two variables.
	    String ineqStartSign = ExprUtils.less;
	    String ineqEndSign = ExprUtils.greater;
	    
	    // Any sign containing "=" switches both template signs to their inclusive forms, so "<="
	    // or ">=" produces an answer that includes its end points.
	    if (sign.contains("=")) {
	        ineqStartSign = ExprUtils.lessEqual;
	        ineqEndSign = ExprUtils.greaterEqual;
	    }
	    
	    ExprUtils.negateOperator(ineqEndSign);
	    ExprUtils.negateOperator(ineqStartSign);
	    
	    // MathUtil.format fills {0} and {1} with the two roots; the End template puts the less
	    // signs on both sides of the variable and the Start template puts the greater signs there.
	    String answerTemplateEnd = " {0} " + ineqStartSign + " " + variable + " " + ineqStartSign + " {1}";
	    String answerTemplateStart = " {0} " + ineqEndSign + " " + variable + " " + ineqEndSign + " {1}";
	    
	    // A repeated root has no solutions for a < sign, and only the root itself for a <= sign.
	    // Clearing the signs makes formatSolutionSet return an empty drawing.
	    if (valueA == valueB) {
	        //one repeated root
	        if (sign.contains(ExprUtils.less) && !sign.contains(ExprUtils.equals)) {
	            workings.add("No feasible solution");
	            ineqStartSign = "";
	            ineqEndSign = "";
	        } else if (sign.contains(ExprUtils.less)) {
	            workings.add(variable + " = " + valueA);
	            ineqStartSign = "";
	            ineqEndSign = "";
	        } else {
	            // For a greater sign the solution set lies on both sides of the repeated root, so
	            // both one-sided conditions are written out, for example a root of 3 gives "x< 3.0
	            // and x> 3.0"; the signs are kept so that the drawing shows both directions.
	            workings.add (variable + ineqStartSign + valueA + " and " + variable + ineqEndSign + valueA);
	            workings.add(MathUtil.format(answerTemplateStart, valueA, valueA));
	        }
	    } else {
	        //return normal result
	        if (valueA > valueB) {
	            //reverse their places
	            double temp = valueA;
	            // The roots are swapped so that valueA is the smaller one, which keeps the
	            // intervals ordered: roots 5 and -2 become valueA = -2 and valueB = 5.
	            valueA = valueB;
	            valueB = temp;
	        }
	        // answer1 is the range between the roots and answer2 is the range outside them; both
	        // candidates are listed before the zero test decides between them.
	        String answer1 = MathUtil.format(answerTemplateEnd, valueA, valueB);
	        String answer2 = MathUtil.format(answerTemplateStart, valueA, valueB);
	        
	        workings.add(HtmlFormat.fillPlaceholder("There are two possible solutions, namely ...", HtmlFormat.blueTextAlt));
	        workings.add(answer1);
	        workings.add(HtmlFormat.fillPlaceholder("Or ...", HtmlFormat.blueTextAlt));
	        workings.add(answer2);
	        
	        //now do test for zero
	        Map<String, Double> test = new LinkedHashMap<>();
	        // A single substitution is enough because only the unknown is set; the result is the
	        // expression's value at the origin.
	        test.put(variable, 0d);
	        // zero is then compared with 0 using the inequality sign, which tells whether the
	        // candidate range containing 0 is a solution.
	        double zero = tempExpr.substituteAndEvaluate(test);
	        // When the roots lie on opposite sides of 0, the value 0 falls inside the first
	        // candidate range. For example, x^2-x-6 < 0 has roots -2 and 3; at x = 0 the value is
	        // -6, and -6 < 0 holds, so "-2 < x < 3" is kept.
	        if (valueA < 0d && valueB > 0d) {
	            workings.add(HtmlFormat.fillPlaceholder("Since 0 exists within the range of the first possible answer lets test it by evaluating the inequality at " + variable + " = 0", HtmlFormat.blueTextAlt));
	            workings.addAll(tempExpr.context.steps);//solving the expression 
	            if (ExprUtils.compare(zero, 0d, sign)) {
	                //yes, checks
	                workings.add(HtmlFormat.fillPlaceholder("Since it is true that " + zero + " " + sign + " 0,", HtmlFormat.blueTextAlt));
	                workings.add(answer1);
	                // Swapping makes formatSolutionSet get the greater sign for valueA and the
	                // less sign for valueB, so the two arrows point toward each other and mark the
	                // range between the roots.
	                String temp = ineqEndSign;
	                ineqEndSign = ineqStartSign;//swap order for greater than, less than
	                ineqStartSign = temp;
	            } else {
	                // The inner range fails, so the outer range is the answer; the signs stay
	                // unswapped, so the arrows point away from both roots.
	                workings.add(HtmlFormat.fillPlaceholder("Since it is false that " + zero + " " + sign + " 0, the first possible solution is eliminated and the answer becomes ...", HtmlFormat.blueTextAlt));
	                workings.add(answer2);
	            }
	        } else {
	            //now do single ineq zero test
	            String temp = ineqEndSign;
	            // This branch also covers a root that is exactly 0, because neither strict
	            // comparison above holds then; 0 lies outside the range between the roots, so it
	            // tests the outer candidate.
	            workings.add(HtmlFormat.fillPlaceholder("Since 0 exists within the range of the second possible answer let's test it by evaluating the inequality at " + variable + " = 0", HtmlFormat.blueTextAlt));
	            workings.addAll(tempExpr.context.steps);//solving the expression 
	            // The outer range fails at 0, so the range between the roots is chosen and the
	            // signs are swapped the same way as in the first branch, with temp holding the old
	            // end sign.
	            if (!ExprUtils.compare(zero, 0d, sign)) {
	                workings.add(HtmlFormat.fillPlaceholder("Since it is false that " + zero + " " + sign + " 0, the second possible solution is eliminated and the answer becomes ...", HtmlFormat.blueTextAlt));//reject
	                workings.add(answer1);
	                ineqEndSign = ineqStartSign;
	                ineqStartSign = temp;
	            } else {
	                workings.add(HtmlFormat.fillPlaceholder("Since it is true that " + zero + " " + sign + " 0,", HtmlFormat.blueTextAlt));//accept
	                 workings.add(answer2);
	                //leave as is
	            }
	        }
	    }
	    // Read before the drawing is appended, so the returned answer is the chosen range text, or
	    // the repeated-root message, and never the drawing.
	    String last = workings.get(workings.size() - 1);
	    // When both signs were cleared for a repeated root, formatSolutionSet returns an empty
	    // string, and that empty line is still appended.
	    String resString = formatSolutionSet("" + valueA, ineqStartSign, "" + valueB, ineqEndSign);
	    workings.add(resString);
	    return last;
	}


	/**
         * Splits the question at the first character of the equality sign and
         * solves it by cross multiplying.
         */
        public static Map solveFraction (String expressionString) {

            // Only plain equations are handled here; the sign passed on to crossMultiplyFractions
            // is always ExprUtils.equals.
            String inequalitySign = ExprUtils.equals;
            
            //split by the first character of the equality sign
            String split = Pattern.quote("" + inequalitySign.charAt(0));
            // Only the first two pieces are used. Text without the delimiter gives a single piece,
            // and reading sides[1] then throws ArrayIndexOutOfBoundsException.
            String[] sides = expressionString.split(split);
            String left = sides[0];
            String right = sides[1];
            
            Map result = crossMultiplyFractions(left, right, inequalitySign);
            return result;
        }

	// solves left sign right for the unknown, cross multiplying any fractions first
	public static Map crossMultiplyFractions(String left, String right, String sign) {
	    List<String> valuesToReplace = new ArrayList<>();
	    List<Boolean> externals = new ArrayList<>();
	    // Collects every displayed line; the first line is the question as parsed, and the last
	    // line, once duplicates are removed, becomes the answer.
	    List<String> workings = new ArrayList<>();
	    Expression leftExpr = new Expression(left, true);
	    Expression rightExpr = new Expression(right, true);
	    addStep(workings, leftExpr.toString(), rightExpr.toString(), sign);
	    // There are three fraction cases (both sides, only the left, only the right); when neither
	    // side is fractional, the code goes straight to the collection block below.
	    if (leftExpr.isFractional() && rightExpr.isFractional()) {
	        // numerator expression first, denominator term second
	        List leftFractionPieces = leftExpr.splitCommonFactor();
	        List rightFractionPieces = rightExpr.splitCommonFactor();
	        // Shows each side as numerator over denominator before cross multiplying, with
	        // Workings.joinWithSign preparing each piece for display.
	        addStep(workings, Workings.joinWithSign(leftFractionPieces.get(0).toString(), "", true, false) + "/" + Workings.joinWithSign("", leftFractionPieces.get(1).toString(), false, true), Workings.joinWithSign(rightFractionPieces.get(0).toString(), "", true, false) + "/" + Workings.joinWithSign("", rightFractionPieces.get(1).toString(), false, true), sign);
	        workings.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.blueTextAlt));

	        // For a/b = c/d this builds a*d on the left and c*b on the right. Index 0 of
	        // splitCommonFactor is the numerator Expression and index 1 is the denominator Polynomial.
	        leftExpr = ((Expression) leftFractionPieces.get(0)).multiplyBy((Polynomial) rightFractionPieces.get(1));
	        rightExpr = ((Expression) rightFractionPieces.get(0)).multiplyBy((Polynomial) leftFractionPieces.get(1));
	        addStep(workings, leftExpr.toString(), rightExpr.toString(), sign);
	    } else if (leftExpr.isFractional()) {
	        List leftFractionPieces = leftExpr.splitCommonFactor();
	        addStep(workings, Workings.joinWithSign(leftFractionPieces.get(0).toString(), "", true, false) + "/" + Workings.joinWithSign("", leftFractionPieces.get(1).toString(), false, true), rightExpr.toString(), sign);
	        workings.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.blueTextAlt));
	        leftExpr = (Expression) leftFractionPieces.get(0);
	        rightExpr = rightExpr.multiplyBy((Polynomial) leftFractionPieces.get(1));
	        addStep(workings, leftExpr.toString(), rightExpr.toString(), sign);
	    } else if (rightExpr.isFractional()) {
	        List rightFractionPieces = rightExpr.splitCommonFactor();
	        String rightPiece = Workings.joinWithSign(rightFractionPieces.get(0).toString(), "", true, false) + "/" + Workings.joinWithSign("", rightFractionPieces.get(1).toString(), false, true);
	        addStep(workings, leftExpr.toString(), rightPiece, sign);
	        workings.add(HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.blueTextAlt));
	        leftExpr = leftExpr.multiplyBy((Polynomial) rightFractionPieces.get(1));
	        rightExpr = (Expression) rightFractionPieces.get(0);
	        addStep(workings, leftExpr.toString(), rightExpr.toString(), sign);
	    }
	    {
	        //all questions will end up with this
	        List<String> leftSteps = leftExpr.collectStepsDefault();
	        List<String> rightSteps = rightExpr.collectStepsDefault();
	        addPairedSteps(workings, leftSteps, rightSteps, sign);
	        //split into lefts and rights now
	        List<Expression> tempResults = leftExpr.splitUnknownTerms();
	        Expression leftAns = tempResults.get(0);
	        Expression rightAns = tempResults.get(1);
	        tempResults = rightExpr.splitUnknownTerms();
	        Expression leftAnsRight = tempResults.get(0);
	        Expression rightAnsRight = tempResults.get(1);
            // Records whether the "Collecting like terms" line has already been written, so it is
            // not written twice.
            boolean done = false;
            // If only the right side has unknown terms, they are moved across by negating them.
            // Example: for 5 = 2x the left part becomes -2x.
            if (leftAns == null || leftAnsRight == null) {
                if (leftAns == null) leftAns = leftAnsRight.negateAllTerms();
            }
            else {
                //both not null
                workings.add(HtmlFormat.fillPlaceholder("Collecting like terms ...", HtmlFormat.blueTextAlt));
                // Both sides have unknown terms, so the right's are subtracted from the left's;
                // for 3x+4 = x+10 this gives 2x.
                leftAns = leftAns.subtractExpression(leftAnsRight);
                done = true;
            }
	        //known terms are moved to the right side
	        if (rightAns == null || rightAnsRight == null) {
                if (rightAnsRight == null) rightAns = rightAns == null ? new Expression("0", true) : rightAns.negateAllTerms();
                else rightAns = rightAnsRight;
            }
            else {
                //both not null
                if (!done) {
                    workings.add(HtmlFormat.fillPlaceholder("Collecting like terms ...", HtmlFormat.blueTextAlt));
                } 
                // Both sides have known terms, so the result is right minus left: for 3x+4 = x+10
                // it is 10-4 = 6, giving 2x = 6.
                rightAns = rightAnsRight.subtractExpression(rightAns);
            }
	        addStep(workings, leftAns.toString(), rightAns.toString(), sign);
	        List<String> temWorkings = leftAns.collectStepsDefault();
            List<String> temWorkings1 = rightAns.collectStepsDefault();
            addPairedSteps(workings, temWorkings, temWorkings1, sign);
            //replace return values with these
	        leftExpr = leftAns;
	        rightExpr = rightAns;
	    }
	    // The numeric factor of the first left term is used as the divisor: 2x = 6 gives 2, so
	    // dividing gives x = 3.
	    Polynomial firstTerm = leftExpr.termList().get(0);
	    firstTerm.nonConstantPart();
	    double coeff = firstTerm.constantProduct();
	    // A coefficient of exactly 1 needs no division, and the sign stays as given.
	    if (coeff != 1d) {
	        //divide all through by this
	        String reverseSign = ExprUtils.flipInequality(sign, coeff);
	        leftExpr = leftExpr.divideAllBy(new Polynomial(coeff + ""));
	        rightExpr = rightExpr.divideAllBy(new Polynomial(coeff + ""));
	        List<String> temWorkings = leftExpr.collectStepsDefault();
	        List<String> temWorkings1 = rightExpr.collectStepsDefault();
	        if (!sign.equals(reverseSign)) {
	            workings.add(HtmlFormat.fillPlaceholder(MathUtil.format("Since {0} is a negative number and will divide both sides, {1} changes to {2}", coeff + "", sign, reverseSign), HtmlFormat.blueTextAlt));
	        }
            addPairedSteps(workings, temWorkings, temWorkings1, reverseSign);
            // Keeping the reversed sign means the equality entry of the result describes the final
            // x-relation-value form.
            sign = reverseSign;
	    }

	    Map result = new LinkedHashMap<>();
	    // Simplification can repeat a line that was just shown; dropping consecutive repeats keeps
	    // the workings readable and makes the last line the final form.
	    workings = removeConsecutiveDuplicates(workings);
	    result.put("workings", workings);
	    result.put("answer", workings.get(workings.size() - 1));
	    result.put("leftside", leftExpr.toString());
	    result.put("rightside", rightExpr.toString());
	    result.put("equality", sign);
	    return result;
	}

	public static Map solveChainedEquation(String question) {
	    // Example: "1<2x+3<=7" gives the sides "1", "2x+3" and "7" and the signs "<" and "<=".
	    Map splitsides = splitSides(question);
	    List<String> sides = (List<String>) splitsides.get("sides");
	    List<String> equalities = (List<String>) splitsides.get("equality");

	    // signCount is the number of sides: 2 means a single relation, and any other count is
	    // handled as a three-part chain.
	    int signCount = sides.size();
	    String left = sides.get(0);
	    String right = sides.get(1);
	    Map result;
	    if (signCount == 2) {
	        //normal
	        result = crossMultiplyFractions(left, right, equalities.get(0));
	        List<String> temp = (List<String>) result.get("workings");
	        // temp is the list stored in result, so appending the drawing here changes result's
	        // workings directly.
	        temp.add(formatSolution((String) result.get("rightside"), (String) result.get("equality")));
	    } else {
	        List<String> steps = new ArrayList<>();
	        // Each relation of the chain is solved on its own: first sides 0 and 1 with the first
	        // sign, then sides 1 and 2 with the second sign.
	        steps.add(sides.get(0) + " " + equalities.get(0) + " " + sides.get(1) + " " + equalities.get(1) + " " + sides.get(2));
	        steps.add(HtmlFormat.fillPlaceholder("Solving the left part ...", HtmlFormat.blueTextAlt));
	        Map leftResult = crossMultiplyFractions(sides.get(0), sides.get(1), equalities.get(0));
	        steps.addAll((List) leftResult.get("workings"));
	        steps.add(HtmlFormat.fillPlaceholder("Solving the right part ...", HtmlFormat.blueTextAlt));
	        Map rightResult = crossMultiplyFractions(sides.get(1), sides.get(2), equalities.get(1));
	        steps.addAll((List) rightResult.get("workings"));
	        //compare solutions
	        double a = MathUtil.toDouble(leftResult.get("rightside"));
	        double b = MathUtil.toDouble(rightResult.get("rightside"));
	        String c = (String) leftResult.get("equality");
	        String d = (String) rightResult.get("equality");
	        String firstEquality;
	        String lastEquality;
	        // The smaller bound is written first; when the left part's bound is larger, the values
	        // and their signs are swapped together so that each sign stays with its value.
	        if (a > b) {
	            //switch places
	            lastEquality = a + "";
	            firstEquality = b + "";
	            String temp = c;
	            c = d;
	            d = temp;
	        } else {
	            firstEquality = a + "";
	            lastEquality = b + "";
	        }
	        // The first sign goes through ExprUtils.negateOperator because its value is written to
	        // the left of the variable, while the second sign already reads variable-then-value.
	        String finalAnswer = firstEquality + " " + ExprUtils.negateOperator(c) + " " + leftResult.get("leftside") + " " + d + " " + lastEquality;
	        steps.add(finalAnswer);
	        steps.add(formatSolutionSet(firstEquality, c, lastEquality, d));
	        // The right part's map is reused, so leftside, rightside and equality in the result
	        // come from that part only, while workings and answer are replaced.
	        result = rightResult;
	        result.put("workings", steps);
	        result.put("answer", finalAnswer);
	    }
	    return result;
	}

	public static String formatSolution(String answer, String sign) {
	    // With empty second arguments, only the first value gets markup and an arrow.
	    return formatSolutionSet(answer, sign, "", "");
	}

	public static String formatSolutionSet(String answerA, String signA, String answerB, String signB) {
	    String drawing = "";
	    // An inclusive sign wraps the value in three markups, a strict non-empty sign in one, and
	    // an empty sign leaves the value plain.
	    if (signA.contains(ExprUtils.equals)) {
	        answerA = HtmlFormat.fillPlaceholder(answerA, HtmlFormat.blackText);
	        answerA = HtmlFormat.fillPlaceholder(answerA, HtmlFormat.blueBangTextAlt);
	        answerA = HtmlFormat.fillPlaceholder(answerA, HtmlFormat.backtickMarkup);
	    } else if (!signA.equals("")) {
	        answerA = HtmlFormat.fillPlaceholder(answerA, HtmlFormat.backtickMarkup);
	    }
	    if (signB.contains(ExprUtils.equals)) {
	        answerB = HtmlFormat.fillPlaceholder(answerB, HtmlFormat.blackText);
	        answerB = HtmlFormat.fillPlaceholder(answerB, HtmlFormat.blueBangTextAlt);
	        answerB = HtmlFormat.fillPlaceholder(answerB, HtmlFormat.backtickMarkup);
	    } else if (!signB.equals("")) {
	        answerB = HtmlFormat.fillPlaceholder(answerB, HtmlFormat.backtickMarkup);
	    }
	    // A padding of '-' characters built by MultiplyWithCarryRandom.pad, used as the plain
	    // stretch of the number line on each side of a value.
	    String emptyDrawing = MultiplyWithCarryRandom.pad("", "-", 10, true);
	    // A greater sign draws the plain stretch, the value, then a highlighted right arrow; a
	    // less sign draws a highlighted left arrow, the value, then the plain stretch. A sign with
	    // neither character, such as "=" or "", adds nothing for that value.
	    if (signA.contains(ExprUtils.greater)) {
	        //draw with direction
	        drawing = emptyDrawing + answerA + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(emptyDrawing + HtmlFormat.rightArrow, HtmlFormat.doubleStarMarkup), HtmlFormat.blueTextAlt);
	    } else if (signA.contains(ExprUtils.less)) {
	        drawing = HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(HtmlFormat.leftArrow + emptyDrawing, HtmlFormat.doubleStarMarkup), HtmlFormat.blueTextAlt) + answerA + emptyDrawing;
	    }
	    // The second value's piece is appended after the first, so the drawing reads from left to
	    // right in the order the values were passed.
	    if (signB.contains(ExprUtils.greater)) {
	        //draw with direction
	        drawing += answerB + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(emptyDrawing + HtmlFormat.rightArrow, HtmlFormat.doubleStarMarkup), HtmlFormat.blueTextAlt);
	    } else if (signB.contains(ExprUtils.less)) {
	        //draw with direction
	        drawing += HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(HtmlFormat.leftArrow + emptyDrawing, HtmlFormat.doubleStarMarkup), HtmlFormat.blueTextAlt) + answerB + emptyDrawing;
	    }
	    return drawing;
	}
		
	public static Map completeSquare(String question) {
	    // The plain equation form; inequality callers use completeSquareWithOperator with their
	    // own sign.
	    return completeSquareWithOperator(question, "=");
	}
		

	public static Map completeSquareWithOperator(String question, String replacementOp) {
	    // activeOp follows the relation after any multiplication by -1, while replacementOp keeps
	    // the sign as given, for the heading.
	    String activeOp = replacementOp;
	    List<String> workings = new ArrayList<>();//result holder
	    Map result = new LinkedHashMap<>();
	    // These are defaults; each return path below sets flag to 1.
	    result.put("flag", 0);
	    result.put("workings", workings);
	    result.put("answer", "");
	    result.put("value1", 0);
	    result.put("value2", 0);
	    // Only "=" is split on, and the relation itself arrives in replacementOp, so callers pass
	    // the question in "left=right" form even for inequalities.
	    String[] split = question.split(Pattern.quote("="));
	    Expression expr;
	    // Without "=", the whole text is taken to equal 0.
	    if (split.length == 1) {
	        //no inequality sign
	        expr = new Expression(split[0], true);
	        addStep(workings, expr.toString(), "0", replacementOp);
	    } else {
	        //inequality added
	        Expression expr1 = new Expression(split[0], true);
	        Expression expr2 = new Expression(split[1], true);
	        addStep(workings, expr1.toString(), expr2.toString(), replacementOp);

	        // A right side that is a single 0 is dropped; any other right side is moved over by
	        // subtraction, so x^2 = 4 becomes x^2-4.
	        if (expr2.isSingleBareTerm() && expr2.singleValue() == 0d) expr = expr1;
	        else expr = expr1.subtractExpression(expr2);
	    }
	    // Inserted at index 0 so the heading comes before the first step, which was added above.
	    workings.add(0, HtmlFormat.fillPlaceholder("Solving " + expr.toString() + " " + replacementOp + " " + "0" + " by ", HtmlFormat.blueTextAlt) + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Completing the Square Method", HtmlFormat.doubleStarMarkup), HtmlFormat.purpleText));
	    // The first variable is taken as the unknown. After sorting by its exponent, index 0 of
	    // the coefficient list is the leading term, as the divide message below assumes: x^2+6x+5
	    // gives coefficients [1, 6, 5] and exponents [2, 1, 0].
	    String firstVar = expr.variables().get(0);
	    List<String> tempWorkings = expr.collectStepsDefault();
	    expr.sortByExponent(firstVar);
	    addStepsWithSign(workings, tempWorkings, "0", replacementOp);
	    List<Double> coeffsAll = expr.coefficientValues();
	    // Read once here and reused below to find the constant term by its exponent 0.
	    List<Integer> exponentsAll = expr.exponentList();

	    double firstCoeff = coeffsAll.get(0);
	    // A negative leading coefficient is removed by multiplying through by -1, which also
	    // reverses the relation: -x^2+4 > 0 is continued as x^2-4 with the reversed sign.
	    if (firstCoeff < 0) {
	        activeOp = ExprUtils.negateOperator(replacementOp);
	        expr = expr.multiplyBy(new Polynomial("-1"));
	        addStep(workings, HtmlFormat.fillPlaceholder("Multiplying both sides by -1 ...", HtmlFormat.blueTextAlt), "", "");
	        // The right side is shown as -1*0 so the multiplication is visible on both sides.
	        addStep(workings, expr.toString(), "-1" + "*" + "0", activeOp);
	        tempWorkings = expr.collectStepsDefault();
	        addStepsWithSign(workings, tempWorkings, "0", activeOp);
	        coeffsAll = expr.coefficientValues();
	    }

	    //convert any inequality signs to equal signs
	    if (!activeOp.equals("=")) {
	        workings.add(HtmlFormat.fillPlaceholder("Temporarily replacing the " + activeOp + " by = ...", HtmlFormat.blueTextAlt));
	    }

	    // tempExpr is the copy that explainInequality evaluates at 0; it is taken again after
	    // dividing, so that it matches the normalised expression.
	    Expression tempExpr = expr.clone();
	    int size = coeffsAll.size();
	    // One coefficient means a single term, which is treated as x^2 = 0, so the root is 0
	    // twice.
	    switch (size) {
	        case 1:
	            //special case
	            String tempOp = "=";
	            addStep(workings, firstVar + HtmlFormat.fillPlaceholder("2", HtmlFormat.caretWrap), "0", tempOp);
	            addStep(workings, firstVar, "sqr(0)", tempOp);
	            addStep(workings, firstVar, "0", tempOp);
	            String answer;
	            if (!activeOp.equals(ExprUtils.equals)) {
	                //do not show equal sign versions
	                answer = explainInequality(tempExpr, 0d, 0d, activeOp, firstVar, workings);
	            } else {
	                answer = "0 twice";
	            }
	            result.put("flag", 1);
	            result.put("answer", answer);
	            result.put("value1", 0);
	            result.put("value2", 0);
	            return result;

	        default:
	            break;
	    }
	    // A leading coefficient other than 1 is divided out first: 2x^2+8x+6 becomes x^2+4x+3.
	    if (coeffsAll.get(0) != 1d) {
	        //divide by this number
	        workings.add(HtmlFormat.fillPlaceholder("Dividing all through by " + coeffsAll.get(0) + " (the coefficient of " + firstVar + "^(2)) ...", HtmlFormat.blueTextAlt));
	        expr = expr.divideAllBy(Polynomial.wrap(coeffsAll.get(0)));
	        addStep(workings, expr.toString(), "0" + "/" + coeffsAll.get(0), "=");
	        tempWorkings = expr.collectStepsDefault();
	        addStepsZero(workings, tempWorkings, "0");
	        coeffsAll = expr.coefficientValues();
	        tempExpr = expr.clone();
	    }
	    // The last term after sorting is a constant only when its exponent is 0; otherwise
	    // constantPiece stays 0.
	    int constantPieceIndex = size - 1;
	    int constFlag = exponentsAll.get(constantPieceIndex);
	    Expression constantPiece = new Expression("0", true);
	    if (constFlag == 0) {
	        workings.add(HtmlFormat.fillPlaceholder("Moving constant " + coeffsAll.get(constantPieceIndex) + " to the right ...", HtmlFormat.blueTextAlt));

	        // The constant is added to constantPiece already negated and removed from expr, which
	        // moves it to the right side: x^2+4x+3 becomes x^2+4x = -3.
	        constantPiece.appendNegatedTerm(expr.termList().get(constantPieceIndex));//negate this to do this trick
	        expr.termList().remove(constantPieceIndex);
	        constantPiece.collectStepsDefault();
	        addStepsEquals(workings, expr.toString(), constantPiece.collectStepsDefault());
	    }
	    // A single remaining term means there is no x term, so x^2 = k is solved directly as plus
	    // or minus the root of k: x^2-9 gives x = ±3.
	    if (expr.termCount() == 1) {
	        Root min = new Root(constantPiece);
            SimplifiedExpression squareSimplified = min.simplify();
	        addStep(workings, firstVar, HtmlFormat.plusMinus + min.toString(), "=");
	        addStep(workings, firstVar, HtmlFormat.plusMinus + squareSimplified.toString(), "=");
	        String answer = firstVar + " = " + HtmlFormat.plusMinus + squareSimplified.toString();
	        if (!activeOp.equals(ExprUtils.equals)) {
	            // The two roots for the inequality test are the negative and positive values of
	            // the simplified root, so valueA is always the smaller one when the root value is
	            // positive.
	            double valueA = squareSimplified.value * -1d;
	            double valueB = squareSimplified.value;
	            //do not show equal sign versions
	            answer = explainInequality(tempExpr, valueA, valueB, activeOp, firstVar, workings);
	        }
	        result.put("flag", 1);
	        result.put("answer", answer);
	        result.put("value1", squareSimplified.toString());
	        // value1 is the simplified root and value2 is that text with a minus sign in front.
	        result.put("value2", "-" + squareSimplified.toString());
	        return result;
	    }

	    List<Double> coeffs = expr.coefficientValues();
	    workings.add(HtmlFormat.fillPlaceholder("Make the left side a perfect square by adding the square of half of the coefficient of " + firstVar + " to both sides ...", HtmlFormat.blueTextAlt));
	    workings.add(HtmlFormat.fillPlaceholder("Let kk represents the number to be added to both sides to make the left side a perfect square", HtmlFormat.blueTextAlt));
	    // k is the square of half the x coefficient, taken as an absolute value: for x^2+4x = -3
	    // it is (4.0/2)^(2), which is 4.
	    String k = "(" + Math.abs(coeffs.get(1)) + "/2)^(2)";
            Expression kExpr = Expression.fromStringRaw(k);
            kExpr.flattenTerms();
	    workings.add("kk = " + k);
	    workings.add(HtmlFormat.fillPlaceholder("Adding " + k + " to both sides ...", HtmlFormat.blueTextAlt));

	    // k is added to both sides, and evaluating constantPiece fills its context.steps, which
	    // are shown beside the left side just below.
	    constantPiece.addExpression(kExpr);
	    constantPiece.evaluateWith(null);
	    expr.addExpression(kExpr);
	    addStepsEquals(workings, expr.toString(), constantPiece.context.steps);
	    //then solve the squared factor
	    Polynomial simp2 = Polynomial.ofNumber(coeffs.get(1) / 2d);

	    addStep(workings, "(" + firstVar + simp2.toString() + ")^(2)", constantPiece.toString(), "=");
	    simp2.steps();
	    Root min = new Root(constantPiece);
            SimplifiedExpression squareSimplified = min.simplify();

	    //find square root
	    workings.add(HtmlFormat.fillPlaceholder("Taking square root of both sides ...", HtmlFormat.blueTextAlt));
	    addStep(workings, firstVar + simp2.toString(), HtmlFormat.plusMinus + min.toString(), "=");
	    addStep(workings, firstVar + simp2.toString(), HtmlFormat.plusMinus + squareSimplified.toString(), "=");
	    // After toggling, simp2 holds minus half the coefficient, so the roots are that value plus
	    // or minus the root: 1 + (-2) = -1 and -1 + (-2) = -3.
	    simp2.toggleSign();
	    //get separate answers
	    addStep(workings, firstVar, simp2.toString() + HtmlFormat.plusMinus + squareSimplified.toString(), "=");
	    SimplifiedExpression root1 = squareSimplified.plus(simp2.firstValue());
            SimplifiedExpression root2 = squareSimplified.negate().plus(simp2.firstValue());
	    addStep(workings, firstVar, root1 + " and " + root2, "=");
	    // The answer for an equation is the last step, in the form "x = root1 and root2"; an
	    // inequality replaces it with the range that explainInequality picks.
	    String lastStep = workings.get(workings.size() - 1);
	    String answer = lastStep;
	    if (!activeOp.equals(ExprUtils.equals)) {
	        //do not show equal sign versions
	        answer = explainInequality(tempExpr, root1.value, root2.value, activeOp, firstVar, workings);
	    }

	    result.put("flag", 1);
	    result.put("value1", root1.toString());
	    result.put("value2", root2.toString());
	    result.put("answer", answer);
	    return result;
	}
		
	public static Map solveQuadratic(String question) {
	    List<String> workings = new ArrayList<>();//result holder
	    Map result = new LinkedHashMap<>();
	    result.put("flag", 0);
	    result.put("workings", workings);
	    result.put("answer", "");
	    result.put("value1", 0);
	    result.put("value2", 0);
	    List<Integer> solverFlags = new ArrayList<>();
	    // All three methods run on every call; the branches below then take factorising first,
	    // then the formula, then completing the square.
	    Map solver1 = solveByFactorising(question);
	    Map solver5 = completeSquare(question);
	    Map solver7 = solveByFormula(question);

	    //take the first method that succeeded: factorising, formula, completing the square
	    if (MathUtil.toDouble(solver1.get("flag")) == 1) {
	        List<String> temp = (List<String>) solver1.get("workings");
	        solverFlags.add(temp.size());
	        workings.addAll(temp);
	        result.put("flag", 1);
	        result.put("answer", solver1.get("answer"));
	        result.put("value1", solver1.get("value1"));
	        result.put("value2", solver1.get("value2"));
	    } else if (MathUtil.toDouble(solver7.get("flag")) == 1) {
	        List<String> temp = (List<String>) solver7.get("workings");
	        solverFlags.add(temp.size());
	        workings.addAll(temp);
	        result.put("flag", 1);
	        result.put("answer", solver7.get("answer"));
	        result.put("value1", solver7.get("value1"));
	        result.put("value2", solver7.get("value2"));
	    } else if (MathUtil.toDouble(solver5.get("flag")) == 1) {
	        List<String> temp = (List<String>) solver5.get("workings");
	        solverFlags.add(temp.size());
	        workings.addAll(temp);
	        result.put("flag", 1);
	        result.put("answer", solver5.get("answer"));
	        result.put("value1", solver5.get("value1"));
	        result.put("value2", solver5.get("value2"));
	    }

	    return result;
	}

	public static Map solveByFactorising(String question) {
	    // The plain equation form; factorise also accepts an inequality sign as its second
	    // argument.
	    return factorise(question, "=");
	}

	public static Map factorise(String question, String replacementOp) {
	    List<String> workings = new ArrayList<>();//result holder
	    Map result = new LinkedHashMap<>();
	    result.put("flag", 0);
	    result.put("workings", workings);
	    result.put("answer", "");
	    result.put("value1", 0);
	    result.put("value2", 0);
	    // Handled the same way as in completeSquareWithOperator: the relation comes in as
	    // replacementOp and only "=" separates the sides in the text.
	    String[] split = question.split(Pattern.quote("="));
	    Expression expr;
	    if (split.length == 1) {
	        //no inequality sign
	        expr = new Expression(split[0], true);
	        addStep(workings, expr.toString(), "0", replacementOp);
	    } else {
	        //inequality added
	        Expression expr1 = new Expression(split[0], true);
	        Expression expr2 = new Expression(split[1], true);
	        addStep(workings, expr1.toString(), expr2.toString(), replacementOp);

	        if (expr2.isSingleBareTerm() && expr2.singleValue() == 0d) expr = expr1;
	        else expr = expr1.subtractExpression(expr2);
	    }
	    workings.add(0, HtmlFormat.fillPlaceholder("Solving " + expr.toString() + " " + replacementOp + " " + "0" + " by ", HtmlFormat.blueTextAlt) + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Factorization Method", HtmlFormat.doubleStarMarkup), HtmlFormat.purpleText));
	    String firstVar = expr.variables().get(0);
	    List<String> tempWorkings = expr.collectStepsDefault();
	    expr.sortByExponent(firstVar);
	    addStepsWithSign(workings, tempWorkings, "0", replacementOp);
	    List<Double> coeffsAll = expr.coefficientValues();

	    double negOne = coeffsAll.get(0);
	    // A negative leading coefficient is removed by multiplying through by -1, and
	    // replacementOp itself is reversed, so every later line and the inequality test use the
	    // reversed relation.
	    if (negOne < 0) {
	        replacementOp = ExprUtils.negateOperator(replacementOp);
	        expr = expr.multiplyBy(new Polynomial("-1"));
	        addStep(workings, HtmlFormat.fillPlaceholder("Multiplying both sides by -1 ...", HtmlFormat.blueTextAlt), "", "");
	        addStep(workings, expr.toString(), "-1" + "*" + "0", replacementOp);
	        tempWorkings = expr.collectStepsDefault();
	        addStepsWithSign(workings, tempWorkings, "0", replacementOp);
	        coeffsAll = expr.coefficientValues();
	    }

	    // Dividing by the greatest common factor of the coefficients keeps the numbers small:
	    // 2x^2+6x+4 becomes x^2+3x+2; a factor of 1 or less leaves the expression as it is.
	    int gcf = ExprUtils.greatestCommonFactor(coeffsAll);
	    if (gcf > 1) {
	        expr = expr.divideAllBy(new Polynomial(gcf + ""));
	        workings.add(HtmlFormat.fillPlaceholder("Dividing all through by the higest common factor " + gcf + " ...", HtmlFormat.blueTextAlt));
	        addStep(workings, expr.toString(), "0" + "/" + gcf, replacementOp);
	        expr.collectStepsDefault();
	        addStep(workings, expr.toString(), "0", replacementOp);
	    }

	    List<Expression> factors;
	    // The branch depends on the number of terms: one term means x^2 = 0, two terms have a
	    // common factor taken out, and three or more go through the product-and-sum method.
	    switch (expr.termCount()) {
	        case 1:
	            //x = 0
	            expr.termList().get(0).constantValue();
	            workings.add(firstVar + HtmlFormat.fillPlaceholder("2", HtmlFormat.caretWrap) + " = " + "0");
	            workings.add(firstVar + " = " + "0");
	            result.put("flag", 1);
	            result.put("answer", "0");
	            result.put("value1", 0);
	            result.put("value2", 0);
	            return result;
	        case 2:
	            // factorize returns the factor expressions under "factors" and the product form
	            // for display under "jointerm".
	            Map res1 = expr.factorize();
	            factors = (List<Expression>) res1.get("factors");
	            Polynomial jointTerm = (Polynomial) res1.get("jointerm");
	            // A single factor means the expression could not be split; the result is returned
	            // with flag 0, so solveQuadratic and solveEquationAuto fall back to another
	            // method.
	            if (factors.size() == 1) {
	                //no factorising take place
	                return result;
	            }
	            addStep(workings, Expression.fromTerm(jointTerm).toString(), "0", replacementOp);
	            break;
	        default:
	            //with 3 or more terms
	            Map res = expr.factorize();
	            factors = (List<Expression>) res.get("factors");
	            jointTerm = (Polynomial) res.get("jointerm");
	            if (factors.size() == 1) {
	                //no factorising take place
	                return result;
	            }
	            List<Double> coeffs = expr.coefficientValues();
	            //this ax^2 + bx + c
	            Map res2 = factorPairs(MathUtil.toInt(coeffs.get(0)), MathUtil.toInt(coeffs.get(1)), MathUtil.toInt(coeffs.get(2)));
	            double product = coeffs.get(0) * coeffs.get(2);
	            double sum = coeffs.get(1);

	            workings.add(HtmlFormat.fillPlaceholder("Extract 2 numbers from the equation as follows ...", HtmlFormat.blueTextAlt));
	            workings.add("product = " + HtmlFormat.fillPlaceholder(" (coefficient of " + firstVar + "^(2))", HtmlFormat.blueTextAlt) + " * " + HtmlFormat.fillPlaceholder(" (constant)", HtmlFormat.blueTextAlt) + " = " + coeffs.get(0) + "*" + coeffs.get(2) + " = " + product);
	            workings.add("sum = " + HtmlFormat.fillPlaceholder(" (coefficient of " + firstVar + ")", HtmlFormat.blueTextAlt) + " = " + sum);
	            workings.add(HtmlFormat.fillPlaceholder("Now we look for two numbers whose product = " + product + " and sum = " + sum + " ...", HtmlFormat.blueTextAlt));

	            String str = res2.get("steps").toString();
	            List<Integer> numbers = (List<Integer>) res2.get("numbers");
	            workings.add(str);
	            workings.add(HtmlFormat.fillPlaceholder("Substituting " + coeffs.get(1) + firstVar + " by " + Polynomial.ofString(numbers.get(0) + "*" + firstVar) + " and " + Polynomial.ofString(numbers.get(1) + "*" + firstVar), HtmlFormat.blueTextAlt));
	            // The middle term is split into the two numbers: testX1 is ax^2 plus the first
	            // number times x, and testX2 is the second number times x plus c, so x^2+5x+6 is
	            // shown as x^2+2x+3x+6.
	            Expression testX1 = new Expression(coeffs.get(0) + "*" + firstVar + "^(2)");
	            testX1.addTerm(new Polynomial(numbers.get(0) + "*" + firstVar));
	            Expression testX2 = new Expression(numbers.get(1) + "*" + firstVar);
	            testX2.addTerm(new Polynomial(coeffs.get(2) + ""));

	            Expression testFactor = testX1.clone().addExpression(testX2.clone());
	            testFactor.flattenTerms();
	            testFactor.removeZeroTerms();
	            addStep(workings, testFactor.toString(), "0", replacementOp);
	            workings.add(HtmlFormat.fillPlaceholder("Factorising ...", HtmlFormat.blueTextAlt));
	            //check order of factorisation
	            Polynomial checker = factors.get(0).termList().get(1).clone().times(factors.get(1).termList().get(0).clone());
	            checker.steps();
	            String otherwise1 = Expression.fromTerm(factors.get(1).termList().get(0)).toString() + "(" + factors.get(0).toString() + ")" + factors.get(1).termList().get(1).toString() + "(" + factors.get(0).toString() + ")";
	            String otherwise2 = Expression.fromTerm(factors.get(0).termList().get(0)).toString() + "(" + factors.get(1).toString() + ")" + factors.get(0).termList().get(1).toString() + "(" + factors.get(1).toString() + ")";
	            if (checker.equals(testFactor.termList().get(1))) {
	                addStep(workings, otherwise1, "0", replacementOp);
	            } else {
	                addStep(workings, otherwise2, "0", replacementOp);
	            }
	            //add factor done value back to workings
	            addStep(workings, Expression.fromTerm(jointTerm).toString(), "0", replacementOp);
	            break;
	    }
	    // The factor equations below are always solved with "="; the inequality direction is
	    // applied only afterwards by explainInequality.
	    if (!replacementOp.equals("=")) {
	        //convert any inequality signs to equations
	        workings.add(HtmlFormat.fillPlaceholder("Temporarily replacing the " + replacementOp + " by = ...", HtmlFormat.blueTextAlt));
	    }
	    // Each factor is set to 0 and solved as a linear equation; the rightside entry of each
	    // result is the root, for example x+2 = 0 gives -2.
	    Map eqn1 = crossMultiplyFractions(factors.get(0).toString(), "0", "=");
	    Map eqn2 = crossMultiplyFractions(factors.get(1).toString(), "0", "=");

	    workings.add(HtmlFormat.fillPlaceholder("Equating " + factors.get(0).toString() + " to 0 ...", HtmlFormat.blueTextAlt));
	    workings.addAll((List) eqn1.get("workings"));

	    workings.add(HtmlFormat.fillPlaceholder("Equating " + factors.get(1).toString() + " to 0 ...", HtmlFormat.blueTextAlt));
	    workings.addAll((List) eqn2.get("workings"));

	    String answer;
	    Double answerA = MathUtil.toDouble(eqn1.get("rightside"));
	    Double answerB = MathUtil.toDouble(eqn2.get("rightside"));
	    // Equal roots, such as those from x^2+4x+4, are reported once with "twice".
	    if (answerA.doubleValue() == answerB.doubleValue()) {
	        workings.add(firstVar + " = " + answerA + " twice ");
	    } else {
	        workings.add(firstVar + " = " + answerA + " and " + answerB);
	    }
	    if (replacementOp.equals(ExprUtils.equals)) {
	        // For an equation the answer joins each linear answer, which is the last working line
	        // of each solution.
	        answer = eqn1.get("answer").toString() + " and " + eqn2.get("answer").toString();
	    } else {
	        // expr here is already normalised by the -1 and common-factor steps, and it is the
	        // expression that explainInequality evaluates at 0.
	        answer = explainInequality(expr, answerA, answerB, replacementOp, firstVar, workings);
	    }


	    result.put("flag", 1);
	    result.put("answer", answer);
	    result.put("value1", answerA);
	    result.put("value2", answerB);
	    return result;
	}

	public static Map solveByFormula(String question) {
	    return solveFormula(question, "=");
	}

	public static Map solveFormula(String question, String replacementOp) {
	    List<String> workings = new ArrayList<>();//result holder
	    Map result = new LinkedHashMap<>();
	    result.put("flag", 0);
	    result.put("workings", workings);
	    result.put("answer", "");
	    result.put("value1", 0);
	    result.put("value2", 0);
	    String[] split = question.split(Pattern.quote("="));
	    Expression expr;
	    if (split.length == 1) {
	        //no inequality sign
	        expr = new Expression(split[0], true);
	        // Without "=" in the text, this first line is written with "=" whatever replacementOp
	        // is.
	        addStep(workings, expr.toString(), "0", "=");
	    } else {
	        //inequality added
	        Expression expr1 = new Expression(split[0], true);
	        Expression expr2 = new Expression(split[1], true);
	        addStep(workings, expr1.toString(), expr2.toString(), replacementOp);

	        if (expr2.isSingleBareTerm() && expr2.singleValue() == 0d) expr = expr1;
	        else expr = expr1.subtractExpression(expr2);
	    }

	    // The heading always reads "= 0"; the formula solves only the equation, and no inequality
	    // range is chosen here.
	    workings.add(0, HtmlFormat.fillPlaceholder("Solving " + expr.toString() + " = 0 by ", HtmlFormat.blueTextAlt) + HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder("Formula Method", HtmlFormat.doubleStarMarkup), HtmlFormat.purpleText));
	    String firstVar = expr.variables().get(0);
	    List<String> tempWorkings = expr.collectStepsDefault();
	    expr.sortByExponent(firstVar);
	    addStepsWithSign(workings, tempWorkings, "0", replacementOp);
	    List<Double> coeffsAll = expr.coefficientValues();
	    List<Integer> exponentList = expr.exponentList();
	    int size = coeffsAll.size();
	    workings.add(HtmlFormat.fillPlaceholder("Given a quadratic equation:", HtmlFormat.blueTextAlt));
	    workings.add("ax^(2) + bx + c = 0");
	    workings.add("x = (-b" + HtmlFormat.plusMinus + "sqr(b^(2)-4*a*c))/(2*a)");
	    workings.add(HtmlFormat.fillPlaceholder("So ...", HtmlFormat.blueTextAlt));
	    // With fewer than three coefficients, zero x or constant terms are added so that a, b and
	    // c can be read by position: x^2-4 becomes x^2+0x-4, so a = 1, b = 0 and c = -4.
	    if (size < 3) {
	        //add the missing 0x and 0 terms
	        if (!exponentList.contains(1)) {
	            expr.addTerm(Polynomial.ofString("0*" + firstVar));
	        }
	        if (!exponentList.contains(0)) {
	            expr.addTerm(Polynomial.ofString("0"));
	        }
	        expr.sortTerms();
	        workings.add(HtmlFormat.fillPlaceholder("Fine-tuning the question ...", HtmlFormat.blueTextAlt));
	        addStep(workings, expr.toString(), "0", replacementOp);
	    }

	    List<Double> coeffs = expr.coefficientValues();
	    Double a = coeffs.get(0);
	    Double b = coeffs.get(1);
	    Double c = coeffs.get(2);
	    // den is the denominator 2a of the quadratic formula.
	    double den = 2 * a;
	    workings.add(MathUtil.format(firstVar + " = (-({1})" + HtmlFormat.plusMinus + "sqr(({1})^(2)-4*({0})*({2})))/(2*{0})", a, b, c));

	    // The discriminant b^2-4ac is evaluated through an Expression so its steps can be shown
	    // inside the formula; x^2+5x+6 gives 25-24 = 1.
	    Expression evaluator = new Expression(MathUtil.format("({1})^(2)-4*({0})*({2})", a, b, c), true);
	    double answer = evaluator.evaluateWith(null);
	    String value = "(-(" + b + ")" + HtmlFormat.plusMinus + "sqr(";
	    String otherValue = "))/" + den;
	    // Each discriminant step is wrapped in the rest of the formula text, so each line shows
	    // the whole formula with the square root still being worked out.
	    addStepsEquals(workings, firstVar, Workings.wrapEach(value, evaluator.context.steps, otherValue));
	    String value1, value2, workingsLastStep;
	    // A non-negative discriminant gives two real roots, evaluated to numbers: (-5+1)/2 = -2
	    // and (-5-1)/2 = -3.
	    if (answer >= 0d) {
	        double sqrt = Math.sqrt(Math.abs(answer));
	        String otherEqn1 = MathUtil.format("(-({0})+{1})/({2})", b, sqrt, den);
	        String otherEqn2 = MathUtil.format("(-({0})-{1})/({2})", b, sqrt, den);
	        Expression answerEval1 = new Expression(otherEqn1, true);
	        Expression answerEval2 = new Expression(otherEqn2, true);

	        value1 = answerEval1.evaluateWith(null) + "";
	        value2 = answerEval2.evaluateWith(null) + "";
	        ArrayList<String> solutionSteps = new ArrayList<>();
	        // The steps of the two roots are paired line by line and joined with " and ", so both
	        // roots are worked side by side.
	        addPairedSteps(solutionSteps, answerEval1.context.steps, answerEval2.context.steps, " and ");
	        addStepsEquals(workings, firstVar, solutionSteps);
	        workingsLastStep = (firstVar + " = " + value1 + " and " + value2);
	        workings.add(workingsLastStep);
	    } else {
	        // complex roots now
	        double sqrt = Math.sqrt(Math.abs(answer));
	        String otherEqn1 = MathUtil.format("(-({0})+{1}i)/({2})", b, sqrt, den);
	        String otherEqn2 = MathUtil.format("(-({0})-{1}i)/({2})", b, sqrt, den);
	        Expression answerEval1 = new Expression(otherEqn1, true);
	        Expression answerEval2 = new Expression(otherEqn2, true);
	        List<String> solutionSteps1 = answerEval1.collectStepsDefault();

	        List<String> solutionSteps2 = answerEval2.collectStepsDefault();
	        ArrayList<String> solutionSteps = new ArrayList<>();
	        addPairedSteps(solutionSteps, solutionSteps1, solutionSteps2, " and ");
	        addStepsEquals(workings, firstVar, solutionSteps);
	        // Complex roots are given as the text of their expressions and are not evaluated to
	        // numbers.
	        value1 = answerEval1.toString();
	        value2 = answerEval2.toString();
	        workingsLastStep = (firstVar + " = " + value1 + " and " + value2);
	        workings.add(workingsLastStep);
	    }


	    // Every path that reaches here sets flag 1, including complex roots.
	    result.put("flag", 1);
	    result.put("answer", workingsLastStep);
	    result.put("value1", value1);
	    result.put("value2", value2);
	    return result;
	}

	public static Map solveEquationAuto(String question) {
	    /*
             * Solve by factorising first, then by completing the square
             * if factorising failed.
             */
	    Map splitsides = splitSides(question);
	    // Only the first two sides and the first sign are used, so any further parts of a chained
	    // relation are ignored.
	    List<String> sides = (List<String>) splitsides.get("sides");
	    List<String> equalities = (List<String>) splitsides.get("equality");

	    int signCount = sides.size();
	    String left = sides.get(0);
	    String right = sides.get(1);
	    String sign = equalities.get(0);
	    //solve by factorising
	    Map checks = factorise(left + "=" + right, sign);
	    // Flag 0 means factorisation found no split into two factors.
	    if (MathUtil.toInt(checks.get("flag")) == 0) {
	        //solve by completing the square method
	        checks = completeSquareWithOperator(left + "=" + right, sign);
	    }
	    return checks;
	}
		

	public static List removeConsecutiveDuplicates(List list) {
	    // Example: [a, a, b, a] becomes [a, b, a]; only neighbouring repeats are removed.
	    List newList = new ArrayList();
	    // Starting from "" means a leading empty string is dropped as if it repeated something.
	    String last = "";
	    for (Object item : list) {
	        if (!item.equals(last)) {
	            newList.add(item);
	        }
	        // Items are cast to String, so the list is expected to hold strings only.
	        last = (String) item;
	    }

	    return newList;
	}

	public static Map solveBySubstitution(String[] queSet) {
	    // The answer map is filled in early, so an early return gives an empty answer together
	    // with the workings collected so far.
	    Map answer = new LinkedHashMap();
	    List workings = new ArrayList();
	    Map values = new LinkedHashMap();
	    answer.put("answer", "");
	    answer.put("workings", workings);
	    answer.put("values", values);
	    List allKnown = new ArrayList();
	    List equations = new ArrayList();//create all equations

	    List result;
	    int step = 0;
	    List sizeList = new ArrayList();
	    Map sizeMap = new LinkedHashMap();
	    result = MathUtil.toList(queSet);//store arrays as list
	    // Empty strings are removed before counting, so blank inputs do not count as equations.
	    result.removeAll(MathUtil.toList(new String[]{""}));//remove empty strings
	    String[] questions = MathUtil.toArray(result);
	    int size = questions.length;
	    String plural = size < 2 ? "" : "s";
	    workings.add(HtmlFormat.fillPlaceholder(MathUtil.format("Solving a system of {0} equation{1} by", size, plural), HtmlFormat.blueTextAlt) + HtmlFormat.fillPlaceholder(" Substitution Method", HtmlFormat.purpleText));
	    // Each equation is numbered through setStep, its own workings are appended, and the step
	    // label is attached to its last line, so later substitution steps can refer to it by
	    // number.
	    for (int i = 0; i < size; i++) {
	        step++;
	        Equation equation = new Equation(questions[i]);
	        equation.setStep(step);
	        workings.addAll(equation.workingsAll());
	        String lastLine = (String) workings.get(workings.size() - 1);
	        lastLine += HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(step, HtmlFormat.eqnLabel), HtmlFormat.blueTextAlt);
	        workings.set(workings.size() - 1, lastLine);
	        equations.add(equation);
	        List<String> eqVars = equation.unknownVariables();
	        int unknowns = eqVars.size();
	        int expo = equation.maxDegree();
	        expo--;
	        // actualUnknowns is the number of unknowns plus (highest degree - 1) times the number
	        // of equations: two linear equations in x and y give 2 + 0*2 = 2, while a quadratic in
	        // x within two equations gives 1 + 1*2 = 3.
	        int actualUnknowns = unknowns + expo * size;
	        sizeList.add(actualUnknowns);
	        allKnown.addAll(eqVars);
	        sizeMap.put(i, actualUnknowns);
	        // A count of 0 stops the whole method, with the answer still empty.
	        if (actualUnknowns == 0) return answer;//one of them cannot be solved
	    }

	    // The distinct unknowns across all equations must equal the number of equations, for
	    // example {x, y} for two equations; otherwise the answer stays empty.
	    if (MathUtil.distinct(allKnown).size() != size) {
	        return answer;//number of unknowns does not match number of equations
	    }
	    //now sort by value
	    List<Pair<Integer, Integer>> sortedWithSizes = MathUtil.toPairs(sizeMap);
	    // Sorts the (index, count) pairs by count in ascending order, so passes start with the
	    // equations that have the fewest unknowns.
	    Collections.sort(sortedWithSizes, new Comparator<Pair<Integer, Integer>>() {
	        public int compare(Pair<Integer, Integer> pairA, Pair<Integer, Integer> pairB) {
	            return pairA.second.compareTo(pairB.second);
	        }
	    });

	    //alternate first -> last, last -> first until all unknowns are solved
	    boolean prob = true;
	    int count = 0;
	    //if there's a serious problem, stop checking after maxSteps passes
	    int pos = 0;//current position
	    // Even passes walk the sorted list forward from 0 and odd passes walk it backward from
	    // size-1, using the start in seeks and the step in dir.
	    int[] seeks = new int[]{0, size - 1};//counter
	    int[] dir = new int[]{1, -1};
	    // maxSteps is 2*size^2, so three equations allow at most 18 passes.
	    int maxSteps = MathUtil.toInt(Math.pow(size, 2));
	    maxSteps *= 2;
	    while (prob && count < maxSteps) {
	        // keys, rights and placeHolders are rebuilt on every pass, so each equation only gets
	        // the results of the equations handled before it in the same pass.
	        Map rights = new LinkedHashMap();
	        Map placeHolders = new LinkedHashMap();
	        List keys = new ArrayList();
	        int keysIndex = pos % 2;
	        int init = seeks[keysIndex];
	        int di = dir[keysIndex];
	        prob = false;//reset prob
	        for (int j = 0; j < size; j++) {
	            //get index of solved equation
	            int _j = init + di * j;
	            Pair<Integer, Integer> pair = sortedWithSizes.get(_j);//0 for index, 1 for size
	            int index = pair.first;//index
	            int unknowns = pair.second;
	            Equation temp = (Equation) equations.get(index);
	            List unk = temp.unknownVariables();
	            unknowns = unk.size();
	            // The equation substitutes the known left sides and their right sides into itself,
	            // and its steps are added to the workings.
	            result = temp.substituteAndSolve(keys, rights, placeHolders, step);
	            workings.addAll(result);
	            String left = temp.left.toString();
	            // After solving, the equation's left side, a clone of its right side and its step
	            // label become available to the equations handled later in this pass.
	            keys.add(left);
	            rights.put(left, temp.right.clone());
	            placeHolders.put(left, temp.getStep());
	            // The step counter moves forward only when the equation reports a change, so new
	            // lines get new labels.
	            if (temp.changed) {
	                step++;
	            }
	            if (!temp.solved) {
	                prob = true;
	            }
	        }
	        pos++;//increase position
	        count++;
	    }
	    String lastOne = "";
	    // The final answer lists each equation's rounded form in input order, separated by ", ".
	    for (int k = 0; k < size; k++) {
	        Equation tempEq = (Equation) equations.get(k);
	        String tempString;
	        if (k == 0) {
	            tempString = tempEq.toStringRounded(ExprUtils.decimalPlaces);
	            lastOne = tempString;
	        } else {
	            tempString = tempEq.toStringRounded(ExprUtils.decimalPlaces);
	            lastOne += ", " + tempString;
	        }
	    }
	    // simplifyOperators runs before the final line is added, so the answer line is appended as
	    // it is.
	    workings = Workings.simplifyOperators(workings);
	    workings.add(lastOne);
	    answer.put("answer", lastOne);
	    // values ends up holding the Equation objects themselves rather than the map created at
	    // the start.
	    answer.put("values", equations);
	    answer.put("workings", workings);
	    return answer;
	}

	public static Map splitSides(String question) {
	    Map result = new LinkedHashMap();
	    List sides = new ArrayList();
	    List equalities = new ArrayList();
	    int len = question.length();
	    String currentSide = "";
	    String currentSign = "";
	    // '<' and '>' build up a pending sign. '=' closes the current side with the pending sign
	    // plus "=", giving "=", "<=" or ">=". Any other character after a pending sign first
	    // closes the side with the strict sign. Example: "x>=3" gives the sides "x" and "3" and
	    // the sign ">=".
	    for (int i = 0; i < len; i++) {
	        String chAt = question.charAt(i) + "";
	        if (chAt.equals(ExprUtils.greater) || chAt.equals(ExprUtils.less)) {
	            currentSign += chAt;
	        } else if (chAt.equals(ExprUtils.equals)) {
	            equalities.add(currentSign + chAt);//add last equality
	            sides.add(currentSide);
	            currentSide = "";
	            currentSign = "";//reset
	        } else {
	            //no sign
	            if (!currentSign.equals("")) {
	                equalities.add(currentSign);//add equality
	                sides.add(currentSide);
	                currentSide = "";
	                currentSign = "";
	            }
	            currentSide += chAt;
	        }
	    }

	    // The text after the last sign becomes the final side, so there is always one more side
	    // than signs; text with no sign gives one side and no signs.
	    sides.add(currentSide);//close last bit up



	    result.put("sides", sides);
	    result.put("equality", equalities);
	    return result;
	}

	public static void addStep(List steps, String left, String right, String sign) {
	    // Joined with single spaces; an explanation line is passed with an empty right side and
	    // sign, which leaves trailing spaces.
	    String step = left + " " + sign + " " + right;
	    steps.add(step);
	}

	public static void addStepsEquals(List steps, String left, List tempWorkings) {
	    // Puts left before "=" on every line, followed by one entry of tempWorkings.
	    addStepsWithOperator(steps, left, tempWorkings, "=");
	}

	public static void addStepsWithOperator(List steps, String left, List tempWorkings, String sign) {
	    int len = tempWorkings.size();
	    for (int i = 0; i < len; i++) {
	        // left is repeated on every line, with the changing working after the sign.
	        String step = left + " " + sign + " " + tempWorkings.get(i);
	        steps.add(step);
	    }
	}

	public static void addStepsZero(List steps, List tempWorkings, String left) {
	    // The argument named left is placed after the sign, so each line reads working = left.
	    addStepsWithSign(steps, tempWorkings, left, "=");
	}

	public static void addStepsWithSign(List steps, List tempWorkings, String left, String sign) {
	    int len = tempWorkings.size();
	    for (int i = 0; i < len; i++) {
	        // The parameter named left ends up on the right of the sign, which is how "expression
	        // = 0" lines are built.
	        String step = tempWorkings.get(i) + " " + sign + " " + left;
	        steps.add(step);
	    }
	}

	public static void addPairedSteps(List steps, List leftWorkings, List rightWorkings, String sign) {
	    // An empty list gets an empty string added, which changes the caller's list and guarantees
	    // at least one line.
	    if (leftWorkings.size() == 0) leftWorkings.add("");
	    if (rightWorkings.size() == 0) rightWorkings.add("");
	    int leftSize = leftWorkings.size();
	    int rightSize = rightWorkings.size();
	    int size = Math.max(leftSize, rightSize);
	    for (int i = 0; i < size; i++) {
	        // The shorter list repeats its last entry: left [a, b, c] and right [d] give "a = d",
	        // "b = d" and "c = d".
	        String step = leftWorkings.get(Math.min(i, leftSize - 1)) + " " + sign + " " + rightWorkings.get(Math.min(i, rightSize - 1));
	        steps.add(step);
	    }
	}

		
	public static Map solveSystem(String[] questions) {
	    // Systems are solved only by substitution.
	    return solveBySubstitution(questions);
	}
		

	public static Map factorPairs(int a, int b, int c) {
	    Map result = new LinkedHashMap();
	    List numbers = new ArrayList();

	    //product of the coefficient of x^2 and the constant
	    int constantToAddSubtract = a * c;

	    List factor1 = new ArrayList();

	    List ans = new ArrayList();
	    List correct = new ArrayList();

	    Map table = new LinkedHashMap();

	    // Each divisor is paired with |a*c| divided by it.
	    List allDivisors = ExprUtils.factorsOf(constantToAddSubtract);

	    int bigSize = allDivisors.size();
	    List dds = new ArrayList();
	    int bigCo = Math.abs(constantToAddSubtract);
	    for (int i = 0; i < bigSize; i++) {
	        int baked = (int) allDivisors.get(i);
	        // dds records both members of each pair already tried, so a pair is not listed again
	        // when its partner comes up as a divisor.
	        if (dds.contains(baked)) {
	            continue;//has this number
	        }
	        dds.add(baked);
	        int num2;//counter part
	        num2 = bigCo / baked;
	        dds.add(num2);//push this one as well

	        int num1 = (int) baked;//cast
	        int temp;
	        int temp2;
	        // A negative product allows the pairs (-divisor, partner) and (divisor, -partner); a
	        // positive product allows (divisor, partner) and (-divisor, -partner). For -6 and the
	        // divisor 2 the pairs are (-2, 3) and (2, -3), and -2+3 = 1 matches b.
	        if (constantToAddSubtract < 0) {
	            //negative
	            temp = num1;
	            temp2 = num2 * -1;
	            num1 *= -1;
	        } else {
	            temp = num1 * -1;
	            temp2 = num2 * -1;
	        }
	        // Both rows start with the wrong image, and only the row whose sum matches b is
	        // switched to the correct image.
	        String corrent1 = HtmlFormat.image(HtmlFormat.wrongImage);
	        String corrent2 = corrent1;
	        // Matching numbers are appended to numbers, and factorise reads the first two entries
	        // as the split of the middle term.
	        if (num1 + num2 == b) {
	            numbers.add(num1);
	            numbers.add(num2);
	            corrent1 = HtmlFormat.image(HtmlFormat.correctImage);

	        } else if (temp + temp2 == b) {
	            numbers.add(temp);
	            numbers.add(temp2);
	            corrent2 = HtmlFormat.image(HtmlFormat.correctImage);
	        }

	        // Each divisor adds two rows: the pair itself, its sum and its mark, in matching
	        // positions across the three lists.
	        factor1.add(num1 + " and " + num2);
	        ans.add(num1 + num2 + "");
	        correct.add(corrent1);


	        factor1.add(temp + " and " + temp2);
	        ans.add(temp + temp2 + "");
	        correct.add(corrent2);


	    }

	    // The three lists become the columns of a table: the factor pairs, their sums and whether
	    // each sum equals b; the centred table is returned as the steps text.
	    table.put("Factors of " + constantToAddSubtract, factor1);
	    table.put("Sum of factors", ans);
	    table.put("Is sum equal to " + b + "?", correct);
	    result.put("numbers", numbers);
	    result.put("steps", HtmlFormat.centeredTable(table));
	    return result;
	}

}
