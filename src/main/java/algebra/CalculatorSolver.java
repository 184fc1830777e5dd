/*
 * Routes a named calculator method and its input strings to an evaluation, returning the recorded
 * steps and result as a Solution. solve sets the shared static method field, keeps the raw inputs
 * per method, cleans them, and evaluates the first input only for CALCULATOR; NONE yields null.
 */
package algebra;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Facade class for calculator-related operations
public abstract class CalculatorSolver {

    public static Map inputsByMethod = new LinkedHashMap();
    public static CalculatorMethod method = CalculatorMethod.NONE;

    // Sets current calculator method
    public static void setMethod(String methodName) {
        // valueOf throws IllegalArgumentException for any name that matches no constant after
        // upper-casing; "calculator" becomes CALCULATOR.
        CalculatorSolver.method = CalculatorMethod.valueOf(methodName.toUpperCase());
    }

    // Enum for supported calculator methods
    public enum CalculatorMethod {
        NONE,
        CALCULATOR
    }

    // Dispatch entry point
    public static Solution solve(String methodName, String[] inputs) {
        CalculatorMethod method = CalculatorMethod.valueOf(methodName.toUpperCase());
        CalculatorSolver.method = method;

        // Stores the inputs before cleaning, and a later call with the same method replaces the
        // entry.
        inputsByMethod.put(method, inputs);
        inputs = ExprUtils.cleanAll(inputs);

        int inputLen = inputs.length;

        if (CalculatorSolver.method == CalculatorMethod.CALCULATOR) {
            return evaluate(inputs[0]);
        }

        return null;
    }

    // Evaluates a simple numeric expression and returns the result
    private static Solution evaluate(String expr) {
        List subs = new ArrayList();
        subs.add("= ");
        Expression expression = new Expression(expr, true, subs, null, false, false, false, ExprUtils.timesEntity);

        Object computed = expression.substituteAndEvaluate(null);
        // String concatenation turns a null result into the text "null" instead of throwing.
        String answer = computed + "";

        List workings = expression.context.steps;
        return new Solution(workings, answer, true);
    }

}
