/*
 * Chooses a calculus method by name and dispatches the operands to differentiation at a point or
 * to turning points, wrapping each result into a Solution. As with the algebra dispatcher, the
 * method and the raw operands live in public static fields that every call overwrites. INTEGRATION
 * has a constant but no branch, so solve returns null for it just as for NONE.
 */
package algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class CalculusSolver {
	
	public static enum CalculusMethod {
		NONE, DIFFERENTIATION, MIN_MAX_VALUE, INTEGRATION
	}
	
	public static Map parametersByName = new LinkedHashMap();
	public static CalculusMethod method = CalculusMethod.NONE;
	
	public static void setMethod(String m) {
		method = CalculusMethod.valueOf(m.toUpperCase());
	}
	
	/**
	 * q[0] is the equation, q[1] is the value handed to Equation.evaluateAt, and any further
	 * elements are "name=expression" substitutions; fewer than two elements throws.
	 */
	private static Solution differentiate(String[] q) {
		int len = q.length;
		String equation = q[0];
		String last = q[1];
		int i = 2;
		Map parameters = new LinkedHashMap();
		if (len > 2) {
			// unpack substitution symbols
			for (i = 2; i < len; i++) {
				// Each substitution is trimmed and split on MathSolver.equalsSign; for example
				// "a=2" maps "a" to the Expression parsed from "2".
				String[] eqn = q[i].trim().split(MathSolver.equalsSign);
				parameters.put(
				               eqn[0],
				               new Expression(eqn[1], true)
				              );
			}
		}
		
		Equation eq = new Equation(equation);
		Map result = eq.evaluateAt(last, parameters);
		List working = (List) result.get("workings");
		String answer = (String) result.get("answer");
		return new Solution(working, answer, true);
	}
	
	public static Solution minMax(String q) {
		Equation eq = new Equation(q);
		// The turning-point step carries both the working lines and the summary text the Solution
		// needs.
		WorkingStep result = eq.turningPoints();
		List lines = result.lines;
		String text = result.text;
		return new Solution(lines, text, true);
	}
	
	public static Solution solve(String types, String[] operands) {
		setMethod(types);
		parametersByName.put(method, operands);
		// Raw operands are recorded before cleaning, matching the algebra dispatcher.
		operands = ExprUtils.cleanAll(operands);
		int len = operands.length;
		if (method == CalculusMethod.DIFFERENTIATION) {
			return differentiate(operands);
		}
		if (method == CalculusMethod.MIN_MAX_VALUE) {
			return minMax(operands[0]);
		}
		// Reached for NONE and INTEGRATION.
		return null;
	}
}
