/*
 * Solves one linear or quadratic inequality from the first non-blank input line. solve uppercases
 * the mode name, records the raw lines under it in the static inputsByMode map, and strips all
 * spaces before dispatching. Linear input goes to EquationSolver.solveChainedEquation and
 * quadratic input to solveEquationAuto. Each result's "workings" and "answer" entries become a
 * highlighted Solution, and mode NONE returns null.
 */
package algebra;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class InequalitySolver {

    public enum InequalityMode {
        NONE, LINEAR_INEQUALITY, QUADRATIC_INEQUALITY
    }

    public static InequalityMode mode = InequalityMode.NONE;
    public static Map inputsByMode = new LinkedHashMap();

    public static void setMode(String str) {
        // Uppercasing lets "linear_inequality" select LINEAR_INEQUALITY; names outside the enum
        // still throw IllegalArgumentException.
        InequalitySolver.mode = InequalityMode.valueOf(str.toUpperCase());
    }

    private static algebra.Solution linearWorkings(String str) {
        Map<String, Object> solution = EquationSolver.solveChainedEquation(str);
        List<String> workings = (List<String>) solution.get("workings");
        String ans = (String) solution.get("answer");
        algebra.Solution solution2 = new algebra.Solution(workings, ans, true);
        return solution2;
    }

    private static algebra.Solution quadraticWorkings(String str) {
        Map<String, Object> solution = EquationSolver.solveEquationAuto(str);
        List<String> workings = (List<String>) solution.get("workings");
        String ans = (String) solution.get("answer");
        algebra.Solution solution2 = new algebra.Solution(workings, ans, true);
        return solution2;
    }

    public static algebra.Solution solve(String mode, String[] inputs) {
        InequalitySolver.setMode(mode);
        InequalitySolver.inputsByMode.put(InequalitySolver.mode, inputs);

        inputs = ExprUtils.cleanAll(inputs);
        int len = inputs.length;


        if (InequalitySolver.mode == InequalitySolver.InequalityMode.LINEAR_INEQUALITY) {
            return InequalitySolver.linearWorkings(inputs[0]);
        } else if (InequalitySolver.mode == InequalitySolver.InequalityMode.QUADRATIC_INEQUALITY) {
            return InequalitySolver.quadraticWorkings(inputs[0]);
        }
        return null;

    }
    
}
