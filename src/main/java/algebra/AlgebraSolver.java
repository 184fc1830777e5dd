/*
 * Dispatches an algebra question, given as a method name and an array of argument strings, to a
 * private helper that builds an Expression or Equation, or calls EquationSolver, and wraps the
 * workings and answer into a Solution. The chosen method and the raw arguments are kept in public
 * static fields, so each call to solve overwrites state that every later call shares. solve needs
 * a name that matches an AlgebraMethod constant ignoring case, or setMethod throws before any
 * solving starts.
 */
package algebra;

import app.helpers.MathUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class AlgebraSolver {
	
	public static enum AlgebraMethod {
		NONE, EVALUATION, SIMPLIFY, EXPANSION, FACTORISATION, LINEAR, QUADRATIC,
		SIMULTANEOUS, CHANGE_OF_SUBJECT
	}
	
	/**
	 * Raw arguments keyed by method, recorded before cleaning; solving the same method again
	 * replaces the earlier entry.
	 */
	public static Map argumentsByMethod = new LinkedHashMap();
	public static AlgebraMethod method = AlgebraMethod.NONE;
	private static String equalsSign = "=";
	
	/**
	 * The name is upper-cased before valueOf, so "linear" selects LINEAR; an unknown name throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public static void setMethod(String m) {
		method = AlgebraMethod.valueOf(m.toUpperCase());
	}
	
	/**
	 * q[0] is the equation and q[1] the variable to solve for; an array with fewer than two
	 * elements throws ArrayIndexOutOfBoundsException.
	 */
	private static Solution changeOfSubject(String[] q) {
		Equation eq = new Equation(q[0]);
		List answer = eq.solveFor(q[1]);
		String original = eq.toString();
		return new Solution(answer, original, true);
	}
	
	private static Solution evaluate(String[] q) {
		int len = q.length;
		String equation = q[0];
		Map values = new LinkedHashMap();
		for (int i = 1; i < len; i++) {
			String[] parts = q[i].replace(" ", "").split(Pattern.quote(equalsSign));
			values.put(parts[0], MathUtil.toDouble(parts[1]));
		}
		List workings = new ArrayList();
		// The Expression takes this list seeded with "= ", and the steps returned are read from
		// expression.context.steps only after substituteAndEvaluate has run.
		workings.add("= ");
		Expression expression = new Expression(equation, true, workings, null, false, false, false, ExprUtils.timesEntity);
		// Concatenating with an empty string turns the evaluated result into the answer text.
		String sol = "" + expression.substituteAndEvaluate(values);
		List steps = expression.context.steps;
		return new Solution(steps, sol);
	}
	
	private static Solution factorise(String q) {
		Expression expression = new Expression(q, true);
		Map result = expression.solveWithWorkings();
		List steps = (List) result.get("workings");
		String solution = (String) result.get("answer");
		return new Solution(steps, solution);
	}
	
	private static Solution solveLinear(String eqn) {
		Map mapping = EquationSolver.solveFraction(eqn);
		List working = (List) mapping.get("workings");
		String answer = (String) mapping.get("answer");
		return new Solution(working, answer, true);
	}
	
	private static Solution solveQuadratic(String eqn) {
		Map result = EquationSolver.solveQuadratic(eqn);
		List working = (List) result.get("workings");
		String answer = (String) result.get("answer");
		return new Solution(working, answer, true);
	}
	
	/**
	 * The "= " seed marks the first working line; the simplified form comes from e.toString() and
	 * the working lines from toStringWithSteps.
	 */
	private static Solution simplify(String q) {
		List steps = new ArrayList();
		steps.add("= ");
		Expression e = new Expression(q, true, steps);
		List workings = e.toStringWithSteps();
		return new Solution(workings, e.toString(), true);
	}
	
	private static Solution solveSimultaneous(String[] eqns) {
		Map output = EquationSolver.solveSystem(eqns);
		List working = (List) output.get("workings");
		String answer = (String) output.get("answer");
		return new Solution(working, answer, true);
	}
	
	/**
	 * Dispatches the algebraic problems to the appropriate solver class
	 */
	public static Solution solve(String questionType, String[] args) {
		setMethod(questionType);
		// The uncleaned arguments are stored before ExprUtils.cleanAll replaces args.
		argumentsByMethod.put(method, args);
		args = ExprUtils.cleanAll(args);
		int len = args.length;
		if (method == AlgebraMethod.EVALUATION) {
			return evaluate(args);
		}
		// Simplifying opens the brackets, so it gives the expansion too.
		if (method == AlgebraMethod.SIMPLIFY || method == AlgebraMethod.EXPANSION) {
			return simplify(args[0]);
		}
		if (method == AlgebraMethod.LINEAR) {
			return solveLinear(args[0]);
		}
		if (method == AlgebraMethod.FACTORISATION) {
			return factorise(args[0]);
		}
		if (method == AlgebraMethod.QUADRATIC) {
			return solveQuadratic(args[0]);
		}
		if (method == AlgebraMethod.CHANGE_OF_SUBJECT) {
			return changeOfSubject(args);
		}
		if (method == AlgebraMethod.SIMULTANEOUS) {
			return solveSimultaneous(args);
		}
		// NONE has no branch, so callers must handle a null Solution.
		return null;
	}
}
