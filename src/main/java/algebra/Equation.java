/*
 * Parses a relation such as "3x + 2 = x + 8" into a left and a right Expression joined by an
 * operator, then rewrites both sides step by step and records every intermediate form as a text
 * line (a "working") for display. solveFor runs the solving pipeline: cross-multiply and tidy each
 * side through buildWorkings, move terms with collectTerms, clear square and cube roots with
 * raiseToPower, then either complete the square for a quadratic or take a power-based route.
 * substituteAndSolve and solveRest handle systems of equations. They substitute values that are
 * already known, solve for the one unknown that remains and tag the last line with this equation's
 * step number, which later substitution notes quote. turningPoints and evaluateAt differentiate
 * the right side and build calculus workings around it. Most methods replace or mutate left and
 * right in place, so each call works on the sides that earlier calls left behind.
 */
package algebra;

import app.helpers.ArrayUtil;
import app.helpers.MathUtil;
import algebra.terms.Root;
import algebra.terms.SimplifiedExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Equation {

    /**
     * Operator text found by operatorIn; the constructor splits the input on it and toString
     * prints it between the sides.
     */
    public String relation = "";
    public boolean reversed = false;
    public Expression left;
    public Expression right;
    /**
     * Cache for isSolved: once set to true it is returned at once and never cleared.
     */
    public boolean solved = false;
    /**
     * Set by solveRest after it has made an unknown the subject. After that, solveRest returns no
     * workings and substituteAndSolve only re-simplifies.
     */
    public boolean simplified = false;
    /**
     * True only when the last setStep call actually moved step to a new positive number;
     * substituteAndSolve resets it at its start.
     */
    public boolean changed = false;
    public Equation.RelationKind kind;
    // Number of this equation, shown in the "Eqn." labels of the workings
    private int step = 0;

    /**
     * A string with no operator is treated as an expression equal to zero, so "x+1" is parsed as
     * "x+1=0".
     */
    public Equation(String string) {
        relation = operatorIn(string);
        if (relation.equals("")) {
            relation = "=";
            string = string + relation + "0";
        }
        // Pattern.quote makes the operator match literally rather than as a regex. Only the first
        // two pieces are used if the operator occurs more than once.
        String[] parts = string.split(Pattern.quote(relation));
        this.left = new Expression(parts[0], true);
        this.right = new Expression(parts[1], true);
        // Only "=" gives EQUATION; every other operator that operatorIn finds, including the
        // or-equal ones, gives INEQUALITY.
        if (relation.equals("=")) {
            kind = Equation.RelationKind.EQUATION;
        } else {
            kind = Equation.RelationKind.INEQUALITY;
        }
    }

    /**
     * Fills the template: {0} is f(X), {1} the variable, {4} the point type and {5} the x
     * coordinate. {2} becomes "=", ">" or "<" from the sign of x1, the second-derivative value.
     * For example, x1 = -3 gives "<", which matches the "Maximum Point" that pointKind(-3)
     * returns.
     */
    private static String describeNature(double x, double x1, String variable, String fX, String type) {
        String result = "{:[Since | d^(2)({0}) <hr/> d{1}^(2)|{2}|0, we've got a {4} at {1} = {5}]:}".replace("{0}", fX),
                replace = result.replace("{1}", variable),
                replace1 = replace.replace("{4}", type),
                text = replace1.replace("{5}", "" + x);
        if (x1 == 0) {
            text = text.replace("{2}", "=");
        } else if (x1 > 0) {
            text = text.replace("{2}", ">");
        } else {
            text = text.replace("{2}", "<");
        }
        return text;
    }

    /**
     *
     * @param substitutions   The variables which will be substituted
     */
    private String describeSubstitution(List substitutions, Map equationLabels) {
        // Builds the note from the step labels in equationLabels, which must hold an entry for
        // every name; a missing key makes the Integer cast yield null and the unboxing throws. An
        // empty list gives "".
        int size = substitutions.size();
        String eqn = "Eqn." + this.step,
            sentence = "";
        // With labels x→2, y→3, z→5 and step 4, ["x","y","z"] gives "Substituting Eqn.2, Eqn.3 and
        // Eqn.5 in Eqn.4 ...". A single name gives "Substituting Eqn.2 in Eqn.4 ...".
        for (int i = 0; i < size; i++) {
            String substitutionEqn = (String)substitutions.get(i),
                    theEquation = "Eqn." + ((Integer)equationLabels.get(substitutionEqn)).intValue();
            if (i == 0 && size == 1) {
                sentence = "Substituting " + theEquation + " in " + eqn + " ...";
            } else if (i == 0) {
                sentence = "Substituting " + theEquation;
            } else if (i == size - 1) {
                sentence = sentence + " and " + theEquation + " in " + eqn + " ...";
            } else {
                sentence = sentence + ", " + theEquation;
            }
        }
        return sentence;
    }

    /**
     * Returns the first operator the string contains, tested in this fixed order, or "" if none is
     * found. Because contains matches substrings, greaterEqual and lessEqual are tested before
     * greater and less, so a longer operator that holds a shorter one wins.
     */
    public static String operatorIn(String string) {
        if (string.contains(ExprUtils.greaterEqual)) {
            return ExprUtils.greaterEqual;
        }
        if (string.contains( ExprUtils.lessEqual )) {
            return ExprUtils.lessEqual;
        }
        if (string.contains( ExprUtils.greater )) {
            return ExprUtils.greater;
        }
        if (string.contains( ExprUtils.less )) {
            return ExprUtils.less;
        }
        if (string.contains( ExprUtils.equals )) {
            return ExprUtils.equals;
        }
        return "";
    }

    /**
     * Classifies by the sign of the second derivative: 0 gives inflexion, positive gives minimum,
     * and anything else gives maximum, which includes NaN because both comparisons are false for
     * it.
     */
    private static String pointKind(double x) {
        if (x == 0.0D) {
            return "Point of Inflexion";
        }
        if (x > 0.0D) {
            return "Minimum point";
        }
        return "Maximum Point";
    }

    /**
     * Find the maximum and minimum points
     */
    @SuppressWarnings( "unchecked")
    public WorkingStep turningPoints() {
        // Treats the right side as f(X) and the left side's text as its name, as in "y = x^3 -
        // 3x". The returned WorkingStep holds the lines, the last line as text, and the points as
        // a flat list of x, y pairs.
        WorkingStep ws = new WorkingStep();
        List steps = new ArrayList();
        // Works on a clone so the right side stays intact for the later substitutions that find
        // the y values.
        Expression expressionLHS = this.right.clone();
        List unknown = this.right.variables();
        // Only a function of exactly one variable is handled; otherwise an empty WorkingStep comes
        // back.
        if (unknown.size() != 1) {
            return ws;
        }
        String variable = (String)unknown.get(0),
                fX = this.left.toString();
        steps.add(toString());
        steps.add( HtmlFormat.fraction(fX, variable) );

        // dY/dX term by term, and add them to the workings
        List derivativeSteps = expressionLHS.splitByVariable(variable);
        // The clone is later read back as dY/dX, both for the second derivative and for dY/dX = 0,
        // so splitByVariable must leave the derivative in expressionLHS.
        List lhsSteps = Workings.wrapEach("= ", derivativeSteps, "");
        lhsSteps.add(HtmlFormat.fillPlaceholder("At turning point (minimum or maximum point), ...", HtmlFormat.note));
        lhsSteps.add(HtmlFormat.fractionWithRemainder(fX, variable, "0"));
        steps.addAll(lhsSteps);

        // d^(2)Y/dX^(2), in the same way as dY/dX above is derived
        Expression expressionLHS2 = new Expression(expressionLHS.toString(), true);
        // Differentiates a fresh copy built from the derivative's text, so expressionLHS keeps
        // dY/dX for building firstOrderEquation below.
        List derivativeSteps2 = expressionLHS2.splitByVariable(variable);
        List lhsSteps2 = Workings.wrapEach("= ", derivativeSteps2, "");

        // `secondOrderDifferential`                   → d^(2)Y/dX^(2)
        String secondOrderDifferential = HtmlFormat.fraction(HtmlFormat.fillPlaceholder("2", HtmlFormat.superscript) + fX, variable + HtmlFormat.fillPlaceholder("2", HtmlFormat.superscript));
        // The second-derivative heading goes first, ahead of its "= ..." lines.
        lhsSteps2.add(0, secondOrderDifferential);

        // `firstOrderEquation`              → dY/dX = 0
        Equation firstOrderEquation = new Equation( expressionLHS.toString() + "=" + "0");
        // Holds the single variable's current value; it is overwritten for each point before every
        // substituteAndEvaluate call.
        Map<String, Double> coeffs = new LinkedHashMap<String, Double>();
        // Turning Point
        List points = new ArrayList();


        // A derivative whose highest power is 2 (a cubic f) can have two roots, found by
        // factorising or completing the square. Any other derivative goes through solveFor and is
        // taken to have exactly one root.
        if (((Integer)MathUtil.maxOf(firstOrderEquation.left.termIndexes(variable))).intValue() == 2) {

            // If second-order polynomial then factorise
            Map factoriseSolutions = EquationSolver.solveByFactorising(firstOrderEquation.toString());
            // A flag of 0 means factorising failed. completeSquare returns the same "workings",
            // "value1" and "value2" keys, so the code below handles both cases the same way.
            double flag = MathUtil.toDouble(factoriseSolutions.get("flag")).doubleValue();
            if (flag == 0 ) {
                // If it cannot be factorised
                factoriseSolutions = EquationSolver.completeSquare(firstOrderEquation.toString());
            }
            steps.addAll( (List)factoriseSolutions.get("workings") );

            // The points
            Double point1 = MathUtil.toDouble(factoriseSolutions.get("value1")),
                    point2 = MathUtil.toDouble(factoriseSolutions.get("value2"));

            // The values
            coeffs.put(variable, point1);
            // A separate Expression is built for each point because substituteAndEvaluate records
            // its steps in that object's context. LHS later supplies the y working for point1 and
            // RHS the y working for point2, even though both come from the right side.
            Expression LHS = new Expression(this.right.toString(), true);
            double value1 = LHS.substituteAndEvaluate(coeffs);

            coeffs.put(variable, point2);
            Expression RHS = new Expression(this.right.toString(), true);
            double value2 = RHS.substituteAndEvaluate(coeffs);

            pointKind(point1);
            pointKind(point2);

            // Equal roots, such as from 3x^2 - 6x + 3 = 0 giving x = 1 twice, mean a single
            // turning point, so only one classification is written.
            if (point1.doubleValue() == point2.doubleValue()) {

                // If turning point is only one (maximum point = minimum point)...
                steps.add( HtmlFormat.fillPlaceholder( "Checking if the point at " + variable + " = " + point1 + " is minimum or maximum ..." , HtmlFormat.note));
                // Steps
                steps.addAll(lhsSteps2);

                // Second order derivative
                coeffs.put(variable, point1);
                // The "= " prefix is added before evaluating, so the steps recorded by
                // substituteAndEvaluate carry it. The heading is then inserted at index 1, after
                // the first recorded step.
                expressionLHS2.context.prefixes.add("= ");
                double value3 = expressionLHS2.substituteAndEvaluate(coeffs);
                expressionLHS2.context.steps.add(1, secondOrderDifferential);
                steps.addAll(expressionLHS2.context.steps);

                // Value
                String type3 = pointKind(value3);
                steps.add( describeNature(point1, value3, variable, fX, type3) );
                steps.add( HtmlFormat.fillPlaceholder( "At " + variable + " = " + point1 + ", ..." , HtmlFormat.note));

                // Y value at `turningPoint.x`
                LHS.context.steps.remove(0);
                lhsSteps2 = Workings.wrapEach("= ", LHS.context.steps, "");
                steps.addAll(lhsSteps2);
                steps.add( HtmlFormat.fillPlaceholder( "So the " + type3 + " is ..." , HtmlFormat.note));
                // This line is last in steps, so it also becomes ws.text.
                steps.add( MathUtil.format("= ({0}, {1}) {2}", point1, Double.valueOf(value1), type3));

                points.add(point1);
                points.add(Double.valueOf(value1));

            } else {

                // If there are two turning points (both maximum and minimum)
                Expression neoSOD = new Expression(expressionLHS2.toString(), true);

                // Value of first turning point
                steps.add( HtmlFormat.fillPlaceholder( "Checking if the point at " + variable + " = " + point1 + " is minimum or maximum ..." , HtmlFormat.note ));
                steps.addAll(lhsSteps2);

                expressionLHS2.context.prefixes.add("= ");
                coeffs.put(variable, point1);
                double value3 = expressionLHS2.substituteAndEvaluate(coeffs);
                // Replaces the first recorded step with an "At x = ..." note and puts the
                // second-derivative heading right after it.
                expressionLHS2.context.steps.remove(0);
                expressionLHS2.context.steps.add(0, HtmlFormat.fillPlaceholder("At " + variable + " = " + point1 + " ..." , HtmlFormat.note));
                expressionLHS2.context.steps.add(1, secondOrderDifferential);
                steps.addAll(expressionLHS2.context.steps);

                String type3 = pointKind(value3);
                steps.add( describeNature(point1, value3, variable, fX, type3));

                // Y value at `turningPoint.x`
                steps.add( HtmlFormat.fillPlaceholder( "At " + variable + " = " + point1 + ", ..." , HtmlFormat.note ));
                LHS.context.steps.remove(0);
                // Unlike the single-point branch, these y lines carry an "f(X) = " prefix.
                lhsSteps2 = Workings.wrapEach(fX + " = ", LHS.context.steps, "");
                steps.addAll(lhsSteps2);

                steps.add(HtmlFormat.fillPlaceholder( "At " + variable + " = " + point2, HtmlFormat.note ));

                neoSOD.context.prefixes.add("= ");
                coeffs.put(variable, point2);
                double value4 = neoSOD.substituteAndEvaluate(coeffs);
                neoSOD.context.steps.remove(0);

                neoSOD.context.steps.add(0, secondOrderDifferential);
                steps.addAll(neoSOD.context.steps);
                String type4 = pointKind(value4);
                steps.add( describeNature(point2, value4, variable, fX, type4));

                // y Value at `turningPoint.x`
                steps.add(HtmlFormat.fillPlaceholder( "At " + variable + " = " + point2 + ", ..." , HtmlFormat.note ));
                RHS.context.steps.remove(0);
                lhsSteps2 = Workings.wrapEach("= ", RHS.context.steps, "");
                steps.addAll(lhsSteps2);

                // Final points
                steps.add(HtmlFormat.fillPlaceholder( "So the turning points are ..." , HtmlFormat.note));
                steps.add( MathUtil.format("= ({0}, {1}) {2}, ({3}, {4}) {5}", point1, Double.valueOf(value1), type3, point2, Double.valueOf(value2), type4));

                // The order is x1, y1, x2, y2, matching the order in the final "turning points
                // are" line.
                points.add(point1);
                points.add(Double.valueOf(value1));
                points.add(point2);
                points.add(Double.valueOf(value2));
            }

        } else {

            // If the derivative of the function is anything other than a second order polynomial
            steps.addAll(firstOrderEquation.solveFor(variable));
            // After solveFor the right side must be plain number text; Double.valueOf throws
            // NumberFormatException otherwise.
            Double point1 = Double.valueOf( firstOrderEquation.right.toString());
            coeffs.put(variable, point1);
            Expression LHS = new Expression(this.right.toString(), true);
            double value1 = LHS.substituteAndEvaluate(coeffs);

            // Finding the type of turning point
            steps.add( HtmlFormat.fillPlaceholder( "Checking if the point at " + variable + " = " + point1 + " is minimum, maximum or point of inflexion ..." , HtmlFormat.note ));
            steps.addAll(lhsSteps2);

            expressionLHS2.context.prefixes.add("= ");
            double value2 = expressionLHS2.substituteAndEvaluate(coeffs);

            expressionLHS2.context.steps.add(1, secondOrderDifferential);
            steps.addAll(expressionLHS2.context.steps);

            String type1 = pointKind(value2);
            steps.add( describeNature(point1, value2, variable, fX, type1));

            // Y value at `turningPoint.x`
            steps.add(  HtmlFormat.fillPlaceholder("At " + variable + " = " + point1 + ", ..." , HtmlFormat.note ));
            LHS.context.steps.remove(0);
            lhsSteps2 = Workings.wrapEach(fX + " = ", LHS.context.steps, "");
            steps.addAll(lhsSteps2);

            steps.add( HtmlFormat.fillPlaceholder("So the " + type1 + " is ..." , HtmlFormat.note ));
            steps.add( MathUtil.format("= ({0}, {1}) {2}", point1, Double.valueOf(value1), type1));

            points.add(point1);
            points.add(Double.valueOf(value1));
        }

        // ws.text is the closing summary line, because each branch adds it last.
        ws.lines = steps;
        ws.text = (String)steps.get(steps.size() - 1);
        ws.value = points;
        return ws;
    }

    /**
     * Substitutes known values into this equation and solves for what is left, returning the
     * workings. Nothing is done when every unknown here is already in substitutions, including
     * when there are none: for unknowns {x, y} and substitutions [x], size is 1 against 2, so x is
     * replaced and y is solved for.
     */
    public List substituteAndSolve(List substitutions, Map dictionary, Map equationLabels, int equationStep) {
        int index = 0;
        this.changed = false;
        List workings = new ArrayList();
        List varsImplicit = unknownVariables();
        // things is the set of substituted names that actually occur in this equation.
        List things = MathUtil.intersection(varsImplicit, substitutions);
        int size = things.size();
        if (size != varsImplicit.size()) {

            if (size > 0) {

                // This equation contains at least one of the substituted variables
                workings.add( HtmlFormat.fillPlaceholder(describeSubstitution(things, equationLabels), HtmlFormat.note) );
                // Walks substitutions rather than things, so the replacements, and the one line
                // recorded after each, follow the caller's order.
                for (; index < substitutions.size(); index++) {
                    String variable = (String)substitutions.get(index);
                    if (things.contains(variable)) {

                        // If the variable has been previously solved and it exists in this equation (specified in `substitutions`)...
                        this.left.substituteIn(dictionary, variable);
                        this.right.substituteIn(dictionary, variable);
                        workings.add( toString() );
                    }
                }
                // An equation solved earlier already has its unknown alone on the left, so that
                // left text is passed as the variable to re-solve for.
                if (this.simplified) {

                    // Already solved before, so only simplify
                    workings.add( HtmlFormat.fillPlaceholder("Simplifying ..." , HtmlFormat.note ));
                    List smallSteps = solveFor( left.toString() );
                    workings.addAll(smallSteps);
                } else {

                    // Some variables have been substituted and there's only one left to make the subject of the equation
                    workings.addAll(solveRest(substitutions));
                }
                // setStep runs after solveRest, so the "Eqn." number in solveRest's note is the
                // previous step; then the new label is appended to the last working line.
                setStep(equationStep + 1);
                int i = workings.size() - 1;
                String eqnLabel = HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(getStep(), HtmlFormat.label), HtmlFormat.note);
                String oldStep = (String)workings.get(i);
                workings.set(i, oldStep + eqnLabel);

            } else if (!this.simplified) {

                // Some variables have been substituted and there's only one left to make the subject of the equation
                workings.addAll(solveRest(substitutions));
                // Same labelling as above, used when no substituted name occurs here but the
                // equation is not yet solved.
                setStep(equationStep + 1);
                int i = workings.size() - 1;
                String eqnLabel = HtmlFormat.fillPlaceholder(HtmlFormat.fillPlaceholder(getStep(), HtmlFormat.label), HtmlFormat.note);
                String oldStep = (String)workings.get(i);
                workings.set(i, oldStep + eqnLabel);
            }
        }
        // Called for its side effect: it caches solved = true once the left side is a lone
        // unknown.
        isSolved();
        return workings;
    }

    /**
     * Each name from either side, merged by MathUtil.union.
     */
    public List unknownVariables() {
        return MathUtil.union(left.variables(), right.variables());
    }

    /**
     * Rebuilds the equation by re-parsing its text, so the copy gets new Expression objects, and
     * its solved, simplified, changed and step fields start at their defaults.
     */
    @Override
    public Equation clone() { return new Equation(left.toString() + " " + relation + " " + right.toString()); }

    /**
     * This equation as text with every number rounded to `constant` decimal places
     */
    public String toStringRounded(int constant) {
        // Rounding is done on the clone so this equation's numbers are left unchanged.
        Equation clone = clone();

        // `left` side
        Expression expression = clone.left;
        if (expression != null) {
            expression.roundNumbers(constant);
        }

        // `right` side
        expression = clone.right;
        if (expression != null) {
            expression.roundNumbers(constant);
        }

        return clone.toString();
    }

    /**
     * Makes `variable` the subject of the equation and returns the workings.
     */
    public List solveFor(String variable) {
        // Order matters: tidy and cross-multiply, gather terms in `variable` on the left, clear
        // roots, then solve by the left side's shape. Each stage mutates left and right for the
        // next one.
        List workings = new ArrayList();

        // Cross-multiplies only fractions whose denominator contains `variable`, then records each
        // side's simplification steps.
        workings.addAll(workingsFor(variable));
        TermScope collectTermsScope = TermScope.ONE_UNKNOWN;
        // Terms containing `variable` go to the left and all others to the right, with their signs
        // flipped when they cross.
        workings.addAll(collectTerms( collectTermsScope, variable));

        // Remove square and cube roots, then collect the terms again if anything changed
        int wLength = workings.size();

        // raiseToPower returns an empty list when it leaves the equation unchanged, so growth past
        // wLength means the sides were rewritten and need their terms collected again.
        workings.addAll(raiseToPower(variable, Polynomial.TermType.SQR));
        workings.addAll(raiseToPower(variable, Polynomial.TermType.SQR3));
        int wLength2 = workings.size();
        if (wLength2 > wLength) {
            workings.addAll(collectTerms(collectTermsScope, variable));
        }

        // Stops when the left side is already just `variable`, or when `variable` is not a factor
        // there.
        if ( !left.toString().equals( variable ) && left.containsFactor(variable) ) {

            // Read before collecting; only the general branch below uses it, through its first and
            // last entries.
            List coeffs = left.coefficientsOf(variable);

            Expression expression = left.collectTerms(variable);
            List leftPowers = expression.termIndexes(variable);
            Collections.sort(leftPowers);

            // Sorted powers of three entries running from 1 to 3, with a right side the
            // isSingleThirdKindTerm check accepts, are divided through by `variable`. For example,
            // x^3 + 4x^2 + 3x = 0 becomes x^2 + 4x + 3 = 0, and collecting then moves the 3
            // across, leaving powers 1 and 2 for the quadratic check.
            if ( leftPowers.size() == 3 && ((Integer)leftPowers.get(0)).intValue() == 1 && ((Integer)leftPowers.get(2)).intValue() == 3  && right.isSingleThirdKindTerm() ) {

                // If cubic polynomial
                Expression LHS = expression.divideAllBy( new Polynomial(variable));
                right = right.divideAllBy( new Polynomial(variable));

                List steps = LHS.collectStepsDefault();
                List sideRight = right.collectStepsDefault();
                EquationSolver.addPairedSteps(workings, steps, sideRight, relation);

                left = LHS;
                workings.addAll( collectTerms(collectTermsScope, variable) );
                // `left` has changed, so its terms are collected again
                expression = left.collectTerms(variable);
                leftPowers = expression.termIndexes(variable);
                Collections.sort(leftPowers);
            }

            // Completing the square needs the left side's powers to be exactly 1 and 2, with
            // constants already moved right. Trace: 2x^2 + 8x = 10 → x^2 + 4x = 5 → x^2 + 4x + 4 =
            // 9 → (x+2)^(2) = 9 → x + 2 = root of 9 → x = root − 2.
            if ( leftPowers.size() == 2 && ((Integer)leftPowers.get(0)).intValue() == 1 && ((Integer)leftPowers.get(1)).intValue() == 2 ) {

                // If quadratic polynomial which we can complete the square to solve
                left = expression;
                workings.add( HtmlFormat.fillPlaceholder("Factorising the left side by ", HtmlFormat.note ) +
                        HtmlFormat.fillPlaceholder("Completing the Square Method ", HtmlFormat.emphasis ) +
                        HtmlFormat.fillPlaceholder("...", HtmlFormat.note ) );

                // Entry 0 is used as the leading coefficient (it divides both sides) and entry 1
                // as the coefficient that gets halved.
                List derivativeTerms = left.derivativeTerms(variable);
                Polynomial firstDerivative = (Polynomial)derivativeTerms.get(0),
                        secondDerivative = (Polynomial)derivativeTerms.get(1);
                // A leading factor other than one first divides both sides. The
                // second coefficient is then re-read from the new left side at the end of this
                // block.
                if (!firstDerivative.isOne()) {

                    left = left.divideAllBy(firstDerivative);
                    right = right.divideAllBy(firstDerivative);

                    // When both coefficients are constants the division simplifies directly.
                    // Otherwise the left side is rebuilt by hand as variable² plus (second ÷
                    // first)·variable.
                    if ( firstDerivative.isConstant() && secondDerivative.isConstant() ) {

                        // First and Second order derivatives are all = constants
                        List steps = left.collectStepsDefault();
                        List rightSteps = right.collectStepsDefault();
                        EquationSolver.addPairedSteps(workings, steps, rightSteps, relation);

                    } else {

                        List tempSteps = new ArrayList();
                        tempSteps.add(left.toString());
                        left = new Expression(variable + HtmlFormat.fillPlaceholder("2", HtmlFormat.superscript));
                        Polynomial secondDerivate2 = secondDerivative.divideBy(firstDerivative);
                        secondDerivate2.steps();

                        Polynomial polynomial = secondDerivate2.times( Polynomial.ofString(variable) );
                        left.addTerm( polynomial);
                        tempSteps.add(left.toString());

                        List rightSteps = right.collectStepsDefault();
                        EquationSolver.addPairedSteps(workings, tempSteps, rightSteps, relation);
                    }
                    // Re-read after dividing, so the value halved below is the new, divided
                    // coefficient (8 ÷ 2 = 4 in the trace).
                    secondDerivative = (Polynomial)left.derivativeTerms(variable).get(1);
                }

                secondDerivative.getSign();
                // Keeps a signed copy for writing (x ± b/2) later. The plus-signed copy is only
                // squared, to give (b/2)² = 4, which is added to both sides.
                Polynomial secondDerivative1 = secondDerivative.clone();
                secondDerivative.setSign( ExprUtils.plus);
                Polynomial neoCoeff = secondDerivative.clone();
                Polynomial signifiant = neoCoeff.divideBy( new Polynomial("2") );

                Expression choosen = Expression.fromTerm(signifiant);
                choosen.collectStepsDefault();
                Expression neoExpr = choosen.raisedTo(2.0);

                left = left.addExpression(neoExpr);
                right = right.addExpression(neoExpr);

                EquationSolver.addStepsWithOperator(workings, left.toString(), right.collectStepsDefault(), relation);

                // The signed half, +2 in the trace, is concatenated straight after the variable,
                // so its text must carry its own sign to form "(x+2)^(2)".
                secondDerivative = secondDerivative1.divideBy( new Polynomial("2") );
                secondDerivative.steps();
                secondDerivative1 = secondDerivative;

                left = new Expression("(" + variable + secondDerivative.toString() + ")^(2)");
                EquationSolver.addStep(workings, left.toString(), right.toString(), relation);
                // After rooting both sides, the left side is x + b/2 without the square.
                left = new Expression(variable + secondDerivative.toString());

                // A single bare term is simplified by Root. Any other right side is just wrapped
                // in the root format as text.
                if (right.isSingleBareTerm()) {
                    SimplifiedExpression root = new Root(right).simplify();
                    right = new Expression( root.toString() );

                    EquationSolver.addStep(workings, left.toString(), right.toString(), relation);
                    // Subtracting the signed half moves it to the right, leaving the variable
                    // alone on the left.
                    right = right.appendNegatedTerm(secondDerivative1);
                    left = Expression.fromStringRaw(variable);

                    EquationSolver.addStepsWithOperator(workings, left.toString(), right.collectStepsDefault(), relation);
                } else {
                    right = new Expression( HtmlFormat.fillPlaceholder(right.toString(), HtmlFormat.rootFormat) );
                    EquationSolver.addStep(workings, left.toString(), right.toString(), relation);

                    // Move the constant from the left to the right
                    right = right.appendNegatedTerm(secondDerivative1);
                    left = Expression.fromStringRaw(variable);

                    EquationSolver.addStepsWithOperator(workings, left.toString(), right.collectStepsDefault(), relation);
                }

                // Runs over every line gathered so far, not just the new ones.
                workings = Workings.simplifyOperators(workings);

            } else {
                // General case: compares the first and last coefficient expressions of `variable`;
                // if they differ, only the operator clean-up below runs.
                int maxPower = coeffs.size();
                int lastPower = maxPower - 1;
                Expression choosenCoeff = (Expression)coeffs.get(0);
                Expression dueLine = (Expression)coeffs.get(lastPower);

                if ( choosenCoeff.equals(dueLine) ) {

                    // The first and last coefficients of the variable are equal
                    Expression leftHandSide, expression1 = new Expression(variable, true);

                    // Rewrites the left side as variable^(coefficient) times the left side
                    // differentiated by `variable`, and records that product as one working line.
                    leftHandSide = expression1.raisedToExpression(choosenCoeff);

                    Expression diffPart = left.differentiate(variable);
                    diffPart.collectStepsDefault();

                    left = leftHandSide.times(diffPart);
                    workings.add(toString());

                    // Keeps only variable^(coefficient) on the left and divides the right side by
                    // the same differentiated factor.
                    left = leftHandSide;
                    right = right.divideEachBy(diffPart);
                    List rightSteps = right.collectStepsDefault();

                    EquationSolver.addStepsWithOperator(workings, left.toString(), rightSteps, relation);

                    // A coefficient that is not a single simple term is removed by raising both
                    // sides to its reciprocal, leaving the bare variable on the left.
                    if (!choosenCoeff.isSingleSimpleTerm() ) {

                        // If the coefficient is not a single simple term
                        Expression negation = choosenCoeff.reciprocal();
                        negation.collectStepsDefault();

                        left = new Expression(variable, true);
                        right = right.raisedToExpression(negation);
                        rightSteps = right.collectStepsDefault();

                        EquationSolver.addStepsWithOperator(workings, left.toString(), rightSteps, relation);
                    }

                    // Once the right side has no variables left, it is evaluated with no
                    // substitution map and the result is recorded.
                    if (right.variables().size() == 0) {
                        right.evaluateWith(null);
                        workings.add(toString());
                    }
                }
                workings = Workings.simplifyOperators( workings );
            }
        }

        return workings;
    }

    /**
     * Drops zero terms from each side; raiseToPower calls it after moving terms and before
     * recording the line.
     */
    public void normaliseSides() {
        this.left.removeZeroTerms();
        this.right.removeZeroTerms();
    }

    /**
     * Get the workings of raising the equation to power expression e.g., when `math.sqrt(\cdot)` exists
     */
    public List raiseToPower(String variable, Polynomial.TermType type) {
        List workings = new ArrayList();
        double power;
        // Square roots are squared and cube roots cubed; any other term type returns no workings.
        if (type == Polynomial.TermType.SQR) {
            power = 2.0D;
        } else {
            if (type == Polynomial.TermType.SQR3) {
                power = 3.0D;
            } else {
                return workings;
            }
        }

        // A negative index means no term of this type exists on either side.
        int degree = degree(type, Side.BOTH, variable);
        if (degree < 0) {
            return workings;
        }

        // Works on a clone, so this equation changes only when every root has been cleared.
        Equation neoEquation = clone();
        boolean loop = true;
        // Counts passes. The cap of three bounds the loop even if squaring keeps producing root
        // terms.
        int if_ = 0;
        while ((loop) && (if_ < 3) && (neoEquation.degree(type, Side.BOTH, variable) >= 0)) {
            // Each pass first moves everything to the right side, then takes the first root term
            // found there and moves it alone to the left. For √x = x − 2 this gives √x on the left
            // and x − 2 on the right, which squares to x = (x − 2)^2.
            Side side = Side.RIGHT;
            neoEquation.clearSide(side);
            neoEquation.right.collectStepsDefault();
            degree = neoEquation.degree(type, side, variable);
            if (degree >= 0) {
                if_++;
                neoEquation.moveTerms(degree, 1, side, Side.LEFT);
                neoEquation.left.collectStepsDefault();
                neoEquation.normaliseSides();
                workings.add(neoEquation.toString());

                // The power is a double, so the note reads for example "power 2.0".
                workings.add( HtmlFormat.fillPlaceholder("Raising both sides to power " + power + " ...", HtmlFormat.note));
                // For example, 2.0 squares each side.
                neoEquation.raiseBothSides(power);
                workings.add(neoEquation.toString());

                workings.addAll(neoEquation.workingsAll());
            }

            else {
                loop = false;
            }
        }

        // The result is kept only if at least one pass ran and no root term is left; otherwise the
        // workings are discarded and left and right stay as they were.
        if ((if_ > 0) && (neoEquation.degree(type, Side.BOTH, variable) < 0)) {
            this.left = neoEquation.left;
            this.right = neoEquation.right;
        } else {
            workings.clear();
        }

        return workings;
    }

    /**
     * @param scope Scope where terms should be moved
     */
    @SuppressWarnings("unchecked")
    public List collectTerms(TermScope scope, String X) {
        // Starts from workingsAll, which may already cross-multiply and simplify both sides before
        // the terms are sorted.
        List workings = new ArrayList();
        workings = workingsAll();

        Expression leftExport = new Expression("0", true);
        Expression rightExport = new Expression("0", true);

        // Start both sides without terms
        leftExport.termList().remove(0);
        // Removing the single "0" term gives two empty expressions to fill.
        rightExport.termList().remove(0);

        // Walks both term lists in step, index by index, up to the longer one. For 3x + 2 = x + 8
        // with X = x, index 0 adds 3x and −x to the left, and index 1 adds −2 and 8 to the right,
        // giving 3x − x = −2 + 8.
        int degreeLeft = left.termCount(),
                degreeRight = right.termCount(),
                degree = Math.max(degreeLeft, degreeRight);

        for (int i = 0; i < degree; i++) {

            Polynomial coeffLeft = null, coeffRight = null;

            if (i < degreeLeft) {
                coeffLeft = (Polynomial)left.termList().get(i);
            }

            if (i < degreeRight) {
                coeffRight = (Polynomial)right.termList().get(i);
            }

            // ALL_TERMS sends every term left, negating the right side's terms, so the right side
            // ends up as "0". ALL_UNKNOWNS splits on hasUnknown, and the remaining scope splits on
            // hasVariable(X).
            if (scope == TermScope.ALL_TERMS) {
                if (coeffLeft != null) {
                    leftExport.addTerm(coeffLeft);
                }
                if (coeffRight != null) {
                    leftExport.appendNegatedTerm(coeffRight);
                }

            } else if (scope == TermScope.ALL_UNKNOWNS) {

                if ((coeffLeft != null) && (coeffLeft.hasUnknown())) { leftExport.addTerm(coeffLeft); }

                else if (coeffLeft != null) { rightExport.appendNegatedTerm(coeffLeft.clone()); }

                if ((coeffRight != null) && (coeffRight.hasUnknown())) { leftExport.appendNegatedTerm(coeffRight); }

                else if (coeffRight != null) { rightExport.addTerm(coeffRight); }

            } else {

                if ((coeffLeft != null) && (coeffLeft.hasVariable(X))) { leftExport.addTerm(coeffLeft); }

                else if (coeffLeft != null) {
                    rightExport.appendNegatedTerm(coeffLeft.clone());
                }

                if ((coeffRight != null) && (coeffRight.hasVariable(X))) {
                    leftExport.appendNegatedTerm(coeffRight.clone());
                }
                else if (coeffRight != null) {
                    rightExport.addTerm(coeffRight);
                }
            }
        }

        // When no term lands on the left, both sides stay unchanged and only the earlier workings
        // are returned.
        if (leftExport.termCount() == 0) {
            return workings;
        }

        // An empty right side becomes "0" so the equation still prints two sides.
        if (rightExport.termCount() == 0) {
            rightExport = new Expression("0", true);
        }

        left = leftExport;
        right = rightExport;
        // The new form is recorded, then each side is simplified without cross-multiplying again.
        workings.add(toString());
        workings.addAll(workingsOptionally(false));

        return workings;
    }

    /**
     * Cross multiply fractions
     */
    @SuppressWarnings("unchecked")
    public List crossMultiply(String variable) {
        List workings = new ArrayList();

        // Each split gives entry 0 as the numerator and entry 1 as the denominator. With fractions
        // on both sides, a/b = c/d becomes a·d = c·b.
        if ( (left.isFractional()) && (right.isFractional()) ) {

            List leftSide = left.splitCommonFactor();
            List rightSide = right.splitCommonFactor();
            // With a non-empty variable, cross-multiplying is skipped when neither denominator
            // contains it; an empty variable always allows it.
            if ((variable.length() > 0) && (!Polynomial.wrap(leftSide.get(1)).hasVariable(variable))
                    && (!((Polynomial)rightSide.get(1)).hasVariable(variable))) {
                return workings;
            }

            String originalLeft = Workings.joinWithSign(leftSide.get(0).toString(), "", true, false),
                    originalRight = Workings.joinWithSign("", leftSide.get(1).toString(), false, true),
                    originalFraction = originalLeft + "/" + originalRight,
                    neoLeft = Workings.joinWithSign(rightSide.get(0).toString(), "", true, false),
                    neoRight = Workings.joinWithSign("", rightSide.get(1).toString(), false, true),
                    neoFraction = neoLeft + "/" + neoRight;

            // First writes both sides as explicit fractions, then records the cross-multiplied
            // result.
            EquationSolver.addStep(workings, originalFraction, neoFraction, this.relation);
            workings.add( HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.note));

            // Cross multiply the fractions
            left = ((Expression)leftSide.get(0)).multiplyBy( (Polynomial)rightSide.get(1) );
            right = ((Expression)rightSide.get(0)).multiplyBy( (Polynomial)leftSide.get(1) );
            EquationSolver.addStep(workings, left.toString(), right.toString(), this.relation);

        } else if ( left.isFractional() ) {
            // Only the left side is a fraction: a/b = R becomes a = R·b, provided b contains the
            // variable or no variable was given.
            List leftSide = left.splitCommonFactor();
            if ( (variable.length() <= 0) || (((Polynomial)leftSide.get(1)).hasVariable(variable)) ) {

                String originalLeft = Workings.joinWithSign(leftSide.get(0).toString(), "", true, false),
                    originalRight = Workings.joinWithSign("", leftSide.get(1).toString(), false, true),
                    originalFraction = originalLeft + "/" + originalRight,
                    neoRight = right.toString();

                EquationSolver.addStep(workings, originalFraction, neoRight, this.relation);
                workings.add( HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.note));

                left = ((Expression)leftSide.get(0));
                right = right.multiplyBy( (Polynomial)leftSide.get(1) );
                EquationSolver.addStep(workings, left.toString(), right.toString(), this.relation);
            }
        } else if ( right.isFractional() ) {
            // Mirror case: L = c/d becomes L·d = c under the same condition on d.
            List rightSide = right.splitCommonFactor();
            if ( (variable.length() <= 0) || (((Polynomial)rightSide.get(1)).hasVariable(variable)) ) {

                String neoLeft = Workings.joinWithSign(rightSide.get(0).toString(), "", true, false),
                    neoRight = Workings.joinWithSign("", rightSide.get(1).toString(), false, true),
                    neoFraction = neoLeft + "/" + neoRight;

                EquationSolver.addStep(workings, left.toString(), neoFraction, this.relation);
                workings.add( HtmlFormat.fillPlaceholder("Cross multiplying ...", HtmlFormat.note));

                left = left.multiplyBy((Polynomial)rightSide.get(1));
                right = (Expression)rightSide.get(0);
                EquationSolver.addStep(workings, left.toString(), right.toString(), this.relation);
            }
        }

        return workings;
    }

    /** @return the greater of the two sides' highest exponents */
    public int maxDegree() { return Math.max(left.maxExponent(), right.maxExponent() ); }

    public Map evaluateAt(String independentVariable, Map listOfValues) {
        // The Y-axis
        String dependentVariable = left.toString();
        // Differentiates the right side with respect to the independent variable and, if values
        // are given, evaluates the result at them. The map returns the workings, the answer text
        // and both variable names.
        List workings = new ArrayList();
        Map result = new LinkedHashMap();
        result.put("workings", workings);
        result.put("answer", "");
        result.put("independent_variable", independentVariable);
        result.put("dependent_variable", dependentVariable);

        // Only the right side is evaluated
        Expression rhs = this.right.clone();

        // With no variable given, the first variable on the right side is used. If the right side
        // has none, the answer is "0" with a single "0" working line.
        if (independentVariable.equals("")) {
            List els = rhs.variables(), length = els;
            if (length.size() == 0) {
                workings.add( "0" );
                result.put("answer", "0");
                return result;
            }
            independentVariable = (String)length.get(0);
        }

        result.put("independent_variable", independentVariable);
        result.put("dependent_variable", dependentVariable);
        workings.add( toString() );
        workings.add( HtmlFormat.fraction(dependentVariable, independentVariable) );

        // As in turningPoints, rhs holds the derivative after this call, which is why its text
        // becomes the answer.
        List steps = rhs.splitByVariable(independentVariable);
        steps = Workings.wrapEach("= ", steps, "");
        workings.addAll(steps);

        // Without values the answer is the derivative's text; with values it becomes the
        // substituted form, or its number once no variable remains.
        if ( (listOfValues != null) && (listOfValues.size() > 0))
        {
            // If a certain value of the x-axis is given
            rhs = new Expression(rhs.toString(), true);
            // rhs is rebuilt from its text just before this, so the evaluation steps read below
            // come from that new object rather than from the differentiated one.
            workings.add( HtmlFormat.fillPlaceholder("At " + HtmlFormat.mapToAssignments(listOfValues) , HtmlFormat.note) );

            rhs.substituteIn(listOfValues, "");
            steps = new ArrayList();
            // The value is computed only when every variable was substituted; otherwise the partly
            // substituted form is just simplified.
            if (rhs.variables().size() == 0) {

                rhs.evaluateWith(null);
                List wrapped = Workings.wrapEach("= ", rhs.context.steps, "");
                steps = wrapped;
            } else {
                steps = rhs.collectStepsDefault();
                steps = Workings.wrapEach("= ", steps, "");
            }

            workings.addAll(steps);
        }

        result.put("answer", rhs.toString());
        result.put("workings", workings);
        return result;
    }

    public int getStep() { return this.step;  }

    public void setStep(int newStep) {
        // Zero, negative or unchanged step numbers are ignored and leave changed false. For
        // example, setStep(3) on step 3 reports no change.
        if ( (newStep <= 0) || (newStep == this.step) ) {
            this.changed = false;
            return;
        }

        this.step = newStep;
        this.changed = true;
    }

    public Double[] evaluateAll(Double[] values) {
        // Evaluates the right side at each value of its single variable; it returns null for two
        // or more variables. With no variable, the map key is "" and each entry is the same
        // constant.
        List unknownVariables = this.right.variables();
        int degree = unknownVariables.size();
        if (degree > 1) {
            return null;
        }

        String variable = degree == 0 ? "" : (String)unknownVariables.get(0);
        degree = values.length;
        Double[] rhsValues = new Double[degree];

        // List to hold the values for the single unknown variable
        Map mapping = new LinkedHashMap();

        for (int i = 0; i < degree; i++) {
            Double value = values[i];
            double doubleValue = value.doubleValue();

            mapping.put(variable, Double.valueOf(value));
            // A fresh Expression per value keeps each evaluation independent of the last.
            rhsValues[i] = new Expression(this.right.toString(), true).evaluateWith(mapping);
        }
        return rhsValues;
    }

    /** @return the index of the first matching term on `side`, negative if there is none */
    public int degree(Polynomial.TermType theType, Side side, String except) { return degreeWithin(theType, side, except, 0); }

    /**
     * @param min Index the search starts from
     */
    public int degreeWithin(Polynomial.TermType theType, Side side, String except, int min) {
        // evaluateEach gives one flag per term, and the result is the index of the first true flag
        // at or after min.
        if (side == Side.RIGHT) { return ArrayUtil.indexOf(this.right.evaluateEach(theType, except), true, min); }

        else if (side == Side.LEFT) { return ArrayUtil.indexOf(this.left.evaluateEach(theType, except), true, min); }

        else {
            // BOTH searches the left flags followed by the right flags, so an index at or past the
            // left term count points into the right side. raiseToPower only tests such a result
            // for being negative.
            List flags = this.left.evaluateEach(theType, except);
            flags.addAll(this.right.evaluateEach(theType, except));
            return ArrayUtil.indexOf(flags, true, min);
        }

    }

    /**
     * True once the left side is a single unknown term with coefficient 1
     */
    public boolean isSolved() {
        // Returns the cached true at once. "x = 5" passes every check; "2x = 10" fails on the
        // coefficient 2, and "x = y" fails on having two unknowns.
        boolean flag = this.solved;
        if (flag) { return flag; }

        if ( this.unknownVariables().size() > 1 ) {
            return flag;
        }

        if ( left.termCount() != 1 ) {
            return flag;
        }

        // The left side's single term must be flagged as an unknown term.
        flag = ((Boolean)this.left.evaluateAll( Polynomial.TermType.UNKNOWN).get(0)).booleanValue();
        if ( !flag) {
            return flag;
        }

        if ( ((Polynomial)left.termList().get(0)).constantProduct() != 1 ) {
            return false;
        }

        this.solved = true;
        return true;
    }

    /**
     * Solves for the variable that is left after the substitutions
     */
    public List solveRest(List substitutions) {
        // Solves for the first unknown not in substitutions. The only caller in this file,
        // substituteAndSolve, calls it only when such an unknown exists; with none, get(0) on the
        // empty list throws.
        List workings = new ArrayList();
        if (simplified) {
            return workings;
        }

        // tVs counts the unknowns before the substituted ones are removed, so a one-unknown
        // equation gets "Solving for ..." and any other gets "Making ... the subject ...".
        List sByWhat = unknownVariables();
        int tVs = sByWhat.size();
        sByWhat.removeAll(substitutions);

        String last = (String)sByWhat.get(0);
        String replace = null;
        if (tVs == 1) {
            replace = MathUtil.format("Solving for {0} ...", last);
            workings.add( HtmlFormat.fillPlaceholder(replace, HtmlFormat.note));
        } else {
            replace = MathUtil.format("Making {0} in {1}{2} the subject ...", last, "Eqn.", "" + getStep());
            workings.add( HtmlFormat.fillPlaceholder(replace, HtmlFormat.note));
        }

        List rest = solveFor(last);
        workings.addAll(rest);
        // Marks the equation as done, so later calls return no workings.
        this.simplified = true;
        toString();

        return workings;
    }

    /**
     * Clear the right side or left side of the equation..
     */
    public void clearSide(Side side) {

        // RIGHT gathers everything on the right as right − left and empties the left; LEFT does
        // the reverse. BOTH changes nothing.
        if (side == Side.RIGHT) {

            // Skipped when the left side is one term that isSingleThirdKindTerm accepts, so that
            // side is kept as it is.
            if (left.isSingleThirdKindTerm()) {
                return;
            }

            this.right.subtractExpression(this.left);
            this.left.removeTerms(0, this.left.termCount());
        } else if (side == Side.LEFT) {
            // Same guard for the right side before everything is gathered on the left.
            if (this.right.isSingleThirdKindTerm()) {
                return;
            }

            this.left.subtractExpression(this.right);
            this.right.removeTerms(0, this.right.termCount());
        }

    }

    /**
     * Extract and move them from and to their respective side.
     *
     * @param from range is from zero
     * @param count the number of terms to be extracted
     */
    public void moveTerms(int from, int count, Side fSide, Side tSide) {
        // Takes `count` terms from index `from` on fSide and subtracts them from the opposite
        // side, so they cross with their sign flipped. The target is always the side opposite
        // fSide.
        if (fSide == Side.LEFT) {
            Expression toMove = this.left.subTerms(from, count);
            this.right.subtractExpression(toMove);
            this.left.removeTerms(from, count);
        } else {
            Expression toMove = this.right.subTerms(from, count);
            this.left.subtractExpression(toMove);
            this.right.removeTerms(from, count);
        }
    }

    public List raiseBothSides(double constant) {
        // Wraps the number in an Expression so both sides can be raised by raiseBothSidesTo.
        Expression expression = Expression.fromDouble(constant);
        return raiseBothSidesTo(expression);
    }

    /**
     * Raises both sides of the equation to the power `constant`
     */
    public List raiseBothSidesTo(Expression constant) {
        List workings = new ArrayList();

        // Both sides are replaced, not changed in place, and the new equation is recorded as the
        // only working line.
        this.left = this.left.raisedToExpression(constant);
        this.right = this.right.raisedToExpression(constant);

        workings.add( toString() );
        return workings;
    }

    @Override
    public String toString() {
        // Single spaces around the operator; clone parses this same text back.
        return left.toString() + " " + relation + " " + right.toString();
    }

    /**
     * Cross-multiplies any fraction, whichever variable it holds, then simplifies each side.
     */
    public List workingsAll() { return buildWorkings(true, ""); }

    /**
     * Cross-multiplies only fractions whose denominator contains `variable`.
     */
    public List workingsFor(String variable) {
        return buildWorkings(true, variable);
    }

    /**
     * Passing false only simplifies each side; collectTerms does this after sorting terms.
     */
    public List workingsOptionally(boolean crossMultiply) { return buildWorkings(crossMultiply, ""); }

    @SuppressWarnings("unchecked")
    public List buildWorkings(boolean crossMultiply, String except) {
        List list = new ArrayList();
        // The cross-multiplication lines come first, and the paired simplification steps of the
        // two sides are appended after them.
        if (crossMultiply) {
            list = crossMultiply(except);
        }

        List leftSteps = left.collectStepsDefault();
        List rightSteps = right.collectStepsDefault();
        EquationSolver.addPairedSteps(list, leftSteps, rightSteps, this.relation);
        return list;
    }

    /**
     * Chosen in the constructor: EQUATION for "=" and INEQUALITY for every other operator.
     */
    public static enum RelationKind {
        EQUATION,
        INEQUALITY;
    }

    /** Guide the removal of unknowns in some ways */
    public static enum TermScope {
        /**
         * ALL_TERMS moves every term to the left. ALL_UNKNOWNS splits terms on whether they hold
         * any unknown, and ONE_UNKNOWN on whether they hold the given variable.
         */
        ALL_TERMS,
        ALL_UNKNOWNS, ONE_UNKNOWN;

        TermScope() {}
    }

    public static enum Side {
        /**
         * BOTH is searched as left then right by degreeWithin, and is ignored by clearSide.
         */
        LEFT,
        RIGHT, BOTH;

        Side() {}
    }
}
