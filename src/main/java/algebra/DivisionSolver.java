/*
 * Chooses polynomial long division or the remainder theorem from a method name, and wraps the
 * workings and answer built by DivisionWorkings in a Solution. solve records the method in the
 * shared static field and the raw inputs per method, then cleans the inputs. Both paths treat the
 * first input as the dividend and the second as the divisor. An unknown name throws from valueOf
 * before anything is stored, and NONE returns null.
 */
package algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

// Division solvers: long division and the remainder theorem
public abstract class DivisionSolver {

    public static Map inputsByMethod = new LinkedHashMap();

    public static DivisionMethod method = DivisionMethod.NONE;

    // Sets current division method
    public static void setMethod(String methodName) {
        DivisionSolver.method = DivisionMethod.valueOf(methodName.toUpperCase());
    }

    public enum DivisionMethod {

        NONE,
        LONG_DIVISION,
        REMAINDER
    }

    // dispatcher
    public static Solution solve(String methodName, String[] inputs) {
        setMethod(methodName); // Normalize and store the division method

        inputsByMethod.put(method, inputs); // Store inputs by method for reference

        inputs = ExprUtils.cleanAll(inputs);
        int inputLen = inputs.length;

        if (method == DivisionMethod.LONG_DIVISION) {
            return solveLongDivision(inputs);
        } else if (method == DivisionMethod.REMAINDER) {
            return solveRemainder(inputs);
        }

        return null;
    }

    // --- Long Division ---
    public static Solution solveLongDivision(String[] inputs) {
        Expression dividend = new Expression(inputs[0], false);
        Expression divisor = new Expression(inputs[1], false);

        Map workingsMap = DivisionWorkings.longDivide(dividend, divisor);
        List workings = (List) workingsMap.get("workings");
        String answer = (String) workingsMap.get("answer");

        // result
        Solution result = new Solution(workings, answer, false);
        // Only long-division solutions are marked for right alignment; the remainder path leaves
        // alignment unset.
        result.alignment = "right";

        return result;
    }

    // --- Remainder Theorem ---
    public static Solution solveRemainder(String[] inputs) {
        // Splits on a literal "=", so "P(x)=x^2+1" gives ["P(x)", "x^2+1"], while "x^2+1" gives
        // one part; the polynomial is always the last part.
        String[] poly = inputs[0].split(Pattern.quote("="));
        int polyLen = poly.length;
        String expr = poly[polyLen - 1];
        String by = inputs[1];
        Expression poly1 = new Expression(expr, true);
        Expression poly2 = new Expression(by, true);
        List polyVars = poly2.variables();

        // the variable defaults to the divisor's own, unless given as in P(x)=...
        String pack = (String) polyVars.get(0);
        String funcLetter = "P";

        if (polyLen > 1) {
            String polyDef = poly[0];
            // For "P(x)" the letter is the first character and the variable is everything from
            // index 2 up to the last character, so a one-character name followed by "(" and ending
            // in ")" is required; "P(t)" gives "P" and "t".
            funcLetter = polyDef.substring(0, 1);
            pack = polyDef.substring(2, polyDef.length() - 1);
        }

        String packages = pack;

        Map workingsMap = DivisionWorkings.remainderWorkings(poly1, poly2, packages, funcLetter);
        List workings = (List) workingsMap.get("workings");
        String answer = (String) workingsMap.get("answer");

        // result
        Solution result = new Solution(workings, answer, true);

        return result;
    }


}
