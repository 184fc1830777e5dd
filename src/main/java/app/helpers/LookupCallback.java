package app.helpers;

import algebra.Solution;

/**
 * Receives the math solver's answer (MathSolver.SolveTask); the solution is null when the question
 * could not be solved.
 */
public interface LookupCallback {
    void onResult(Solution solution);
}
