/*
 * Entry point that takes a topic and subtopic, sets the matching solver's static mode, and
 * dispatches the question strings to that solver. configure must run before solve(String[],
 * String), because the topic field it sets picks the branch; solve(Subtopic, ...) does both in
 * that order. detectAndSolve instead guesses a solver from a lone expression, and SolveTask runs
 * the subtopic path on an AsyncTask worker thread and hands the result to a LookupCallback on the
 * main thread. All of this state is static, so concurrent solves share topic, context and angle
 * mode.
 */
package algebra;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.helpers.LookupCallback;
import app.helpers.MathUtil;
import app.helpers.RegexReplacer;
import algebra.terms.Atom;

public abstract class MathSolver {
	
	public static enum Topic {
		NONE, MATH_OPERATION, NUMBER_BASES, ALGEBRA, POLYNOMIAL,
		INDICES_LOG_SURD, INEQUALITY, GRAPHS, MATRIX_DETERMINANT,
		CALCULUS, STATISTICS
	}
	
	private static Topic topic = Topic.NONE;
	private static String input = "";
	private static List extraArgs = new ArrayList();
	public static String equalsSign = "=";
	/**
	 * Set by solve(Subtopic, ...) and used by createLayout to build views.
	 */
	public static Context context = null;
	
	/**
	 * Removes every entry like "angle=d" or "ANGLE=rad" from the list and sets the angle mode from
	 * it. A value starting with "d" in either case picks degree, and any other match picks radian.
	 */
	private static String[] extractAngleMode(String[] list) {
		List out = new ArrayList();
		for (String v : list) {
			// find with "^" needs "angle=" at the start, after at most one whitespace character,
			// followed by d or r and at most one more word character; "angle=deg" still matches
			// because only a prefix has to.
			Pattern p = Pattern.compile("^\\s?(angle)\\=([dr]\\w?)", Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(v);
			if (m.find()) {
				// "Degree" or "Radian" is upper-cased to match the AngleMode constant names.
				String mode = m.group(2).toLowerCase().startsWith("d") ? "Degree" : "Radian";
				Atom.setAngleMode(Atom.AngleMode.valueOf(mode.toUpperCase()));
			}
			else {
				out.add(v);
			}
		}
		return MathUtil.toArray(out);
	}
	/**
	 * className must match a Topic constant ignoring case. The angle mode is reset to the default
	 * first, then MATH_OPERATION forces degrees and CALCULUS forces radians; INDICES_LOG_SURD,
	 * MATRIX_DETERMINANT and NONE set no solver mode.
	 */
	public static void configure(String className, String q, List extras) {
		topic = Topic.valueOf(className.toUpperCase());
		input = q;
		extraArgs = extras;
		Atom.angleMode = Atom.defaultAngleMode;
		if (topic == Topic.MATH_OPERATION) {
			CalculatorSolver.setMethod(q);
			Atom.angleMode = Atom.AngleMode.DEGREE;
		}
		else if (topic == Topic.NUMBER_BASES) {
			BaseArithmetic.setMode(q);
		}
		else if (topic == Topic.STATISTICS) {
			StatisticsSolver.setMethod(q);
		}
		else if (topic == Topic.ALGEBRA) {
			AlgebraSolver.setMethod(q);
		}
		else if (topic == Topic.INEQUALITY) {
			InequalitySolver.setMode(q);
		}
		else if (topic == Topic.POLYNOMIAL) {
			DivisionSolver.setMethod(q);
		}
		else if (topic == Topic.CALCULUS) {
			CalculusSolver.setMethod(q);
			Atom.angleMode = Atom.AngleMode.RADIAN;
		}
		else if (topic == Topic.GRAPHS) {
			GraphSolver.setMode(q);
		}
	}
	
	public static View createLayout() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		return layout;
	}
	
	public static String bracketExponents(String s) {
		// The lookbehind anchors just after "^" or "_", and any spaces there are consumed, so "x^
		// 2" becomes "x^(2)" and "x^2y" becomes "x^(2y)"; upper-case letters end the run.
		RegexReplacer r = new RegexReplacer("(?<=[\\^_])\\s*([\\da-z]+)") {
			@Override
			public String replacement() {
				return "(" + group(1) + ")";
			}
		};
		return r.replaceAll(s);
	}
	
	/**
	 * Solves and returns solution for the given problem
	 */
	public static Solution solve(Subtopic item, String[] questions, Context ctx) {
		context = ctx;
		configure(
		          item.topicClass,
		          item.subtopicClass,
		          item.examples);
		// The subtopic class serves both as the solver's mode in configure and as the solveMode
		// argument.
		return solve(questions, item.subtopicClass);
	}
	
	/**
	 * Dispatches the questions to be solved to the correct solver class
	 */
	public static Solution solve(String[] questions, String solveMode) {
		Solution sol = null;
		try {
			// set the angle mode if provided for all topics
			questions = extractAngleMode(questions);
			if (topic == Topic.MATH_OPERATION) {
				sol = CalculatorSolver.solve(solveMode, questions);
			}
			else if (topic == Topic.NUMBER_BASES) {
				sol = BaseArithmetic.solve(solveMode, questions);
			}
			else if (topic == Topic.STATISTICS) {
				sol = StatisticsSolver.solve(solveMode, questions);
			}
			else if (topic == Topic.ALGEBRA) {
				sol = AlgebraSolver.solve(solveMode, questions);
			}
			else if (topic == Topic.INEQUALITY) {
				sol = InequalitySolver.solve(solveMode, questions);
			}
			else if (topic == Topic.POLYNOMIAL) {
				sol = DivisionSolver.solve(solveMode, questions);
			}
			else if (topic == Topic.CALCULUS) {
				sol = CalculusSolver.solve(solveMode, questions);
			}
			else if (topic == Topic.GRAPHS) {
				sol = GraphSolver.solve(solveMode, questions);
			}
		}
		catch (Exception e) {}
		
		return sol;
	}
	
	/**
	 * Detects the correct solver to use and solves the given question
	 */
	public static Solution detectAndSolve(String exp) {
		// Input made only of word characters and whitespace returns null at once; digits count as
		// word characters, so "2 3" is rejected too.
		Pattern word = Expression.compilePattern("^[\\w\\s]+$");
		Matcher m = word.matcher(exp);
		if (m.find()) {
			return null;
		}
		
		// Bracket exponents and remove spaces from the expression;
		// the operator is looked up in the original input
		String cleaned = ExprUtils.removeSpaces(bracketExponents(exp));
		// The operator is looked up in the raw input; an empty result means no relation sign, so
		// the text is treated as an expression.
		String operator = Equation.operatorIn(exp);
		int varCount = 0;
		if (operator.length() == 0) {
			try {
				Expression ex = new Expression(
					cleaned,
					true
				);
				// No variables goes to the calculator in degrees, one to three variables are
				// simplified, and four or more fall through to null.
				varCount = ex.variables().size();
				if (varCount == 0) {
					Atom.setAngleMode(Atom.AngleMode.DEGREE);
					return CalculatorSolver.solve(
							CalculatorSolver.CalculatorMethod.CALCULATOR.toString(),
							new String[]{cleaned});
				}
				else if (varCount < 4) {
					return AlgebraSolver.solve(
							AlgebraSolver.AlgebraMethod.SIMPLIFY.toString(),
							new String[]{cleaned});
				}
			} catch (Exception e) { }
		}
		else {
			try {
				// Equations are separated by ";". A single equation of degree 1 is solved as
				// linear and degree 2 as quadratic, while any other degree returns null; two or
				// more equations go to the simultaneous solver.
				String[] eqns = cleaned.split(";");
				if (eqns.length == 1) {
					Equation eq = new Equation(eqns[0]);
					varCount = eq.maxDegree();
					if (varCount != 0) {
						if (varCount == 1) {
							return AlgebraSolver.solve(
									AlgebraSolver.AlgebraMethod.LINEAR.toString(),
									new String[]{eqns[0]});
						}
						if (varCount == 2) {
							return AlgebraSolver.solve(
									AlgebraSolver.AlgebraMethod.QUADRATIC.toString(),
									new String[]{eqns[0]});
						}
					}
				}
				else {
					return AlgebraSolver.solve(
							AlgebraSolver.AlgebraMethod.SIMULTANEOUS.toString(),
							eqns);
				}
			} catch (Exception e) { }
		}
				
		return null;
	}
		
	public static class SolveTask extends AsyncTask {
		Context context;
		LookupCallback listener;
		
		public SolveTask(Context ctx, LookupCallback listen) {
			context = ctx;
			listener = listen;
		}
		
		/**
		 * input[0] is the subtopic query and input[1] the question text; exponents are bracketed
		 * first, then splitting on runs of ";" makes "a;;b" give two questions.
		 */
		protected Solution solveInBackground(String... input) {
			String topic = input[0];
			String q = input[1];
			
			q = bracketExponents(q);
			String[] questions = q.split(";+"); // in case there are multiple questions
			Subtopic subtopic = Subtopic.findByQuery(topic);
			Solution solution = solve(subtopic, questions, context);
			
			return solution;
		}
		
		@Override
		protected Object doInBackground(Object[] params) {
			// Runs on the worker thread; its return value is passed to onPostExecute.
			return solveInBackground((String[]) params);
		}
		
		@Override
	    protected void onPostExecute(Object solution) {
	        // Called on the main thread; the listener receives null when no solver matched or
	        // solving threw.
	        listener.onResult((Solution) solution);
	    }
	}
}
