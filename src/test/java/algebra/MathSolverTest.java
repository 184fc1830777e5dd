/*
 * Exercises the solver both through the assistant's dispatch path and by calling it directly. ask
 * dispatches the "mathsolver" action with topic and question parameters, then pumps the main
 * looper until the callback fills a one-element array. parts joins the response's choices into one
 * string for substring checks. The tests cover solved answers with the activation notice, the help
 * text for an unreadable question, free-text lookup by equation, angle directives that set the
 * static Atom.angleMode, and grouped-data statistics. Every test uses the activity built in setUp
 * as its context.
 */
package algebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import algebra.terms.Atom;
import app.actions.ActionDispatcher;
import app.actions.ActivationResponse;
import app.actions.Messages;
import app.callbacks.ResultCallback;

/**
 * The math solver as the assistant's "mathsolver" script reaches it: a topic and a question go to
 * MathSolver.SolveTask, and the answer comes back as rendered parts. The user is not activated.
 */
@RunWith(RobolectricTestRunner.class)
public class MathSolverTest {

    private Activity activity;

    @Before
    public void setUp() {
        // A VirtualAssistantActivity taken through its full setup supplies the Activity that both
        // dispatch and MathSolver.solve take. A new one is built for each test.
        activity = Robolectric.buildActivity(com.gallatec.qualera.VirtualAssistantActivity.class).setup().get();
    }

    /** Runs the assistant's mathsolver script and waits for the solver's reply. */
    private ActivationResponse ask(String topic, String question) throws Exception {
        Map params = new HashMap();
        params.put(Messages.topicParam, topic);
        params.put(Messages.questionParam, question);
        // A one-element array lets the anonymous callback store the reply, because a captured
        // local variable must be effectively final.
        final ActivationResponse[] reply = new ActivationResponse[1];
        ActionDispatcher.dispatch(activity, "mathsolver", params, false, new ResultCallback() {
            @Override
            public void onResult(Object result) {
                reply[0] = (ActivationResponse) result;
            }
        });
        // Runs at most 500 rounds of 10 ms each, about five seconds, before the null check fails
        // and names the question.
        for (int i = 0; i < 500 && reply[0] == null; i++) {
            // Idling runs whatever has been posted to the main looper, and the sleep gives work on
            // other threads time to advance between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no reply for " + question, reply[0]);
        return reply[0];
    }

    private static String parts(ActivationResponse response) {
        // Each part is joined through its toString, so the solved message, the answer HTML and any
        // notice all land in one string.
        String all = "";
        for (Object part : response.getChoices()) {
            all += part;
        }
        return all;
    }

    @Test
    public void solvesTheDoneWhenProblemsWithTheUnactivatedWorkings() throws Exception {
        // Each row holds a topic, a question and a fragment expected in the joined parts.
        // Fragments such as "</span>x = 2<hr" pin the answer between its surrounding markup, so a
        // bare number elsewhere cannot match.
        String[][] problems = {
                {"Algebra: Linear equations", "2x + 3 = 7", "x = 2"},
                {"Algebra: Quadratic equations", "x^2 - 5x + 6 = 0", "x = 2 and x = 3"},
                {"Algebra: Simultaneous equations", "x + y = 5; x - y = 1", "x = 3, y = 2"},
                {"Number bases: Addition and subtraction", "87_(9) + 44_(9)", "142<sub>9</sub>"},
                {"Number bases: Conversion", "100110001001011010000000_(2); 8", "46113200<sub>8</sub>"},
                {"Algebra: Linear equations", "5x = 2x", "x = 0"},
                {"Inequalities: Quadratic inequalities", "x^2 - 4x + 4 <= 0", "</span>x = 2<hr"},
                {"Calculus: Differentiation", "y = x^3; x; x = 2", "</span>12<hr"},
                {"Statistics: Mean", "2, 4, 4, 4, 5, 5, 7, 9", "Mean = 5"},
                {"Statistics: Standard deviation", "2, 4, 4, 4, 5, 5, 7, 9", "Standard Deviation = 2"},
        };
        for (String[] p : problems) {
            ActivationResponse response = ask(p[0], p[1]);
            String html = parts(response);
            assertEquals(p[1], Messages.solvedMessage, response.getChoices().get(0));
            assertTrue(p[1] + ": " + html, html.contains(p[2]));
            // Every solved problem must also carry the activation notice, because the user here is
            // never activated.
            assertTrue(p[1], html.contains("Please activate to view the remaining workings"));
        }
        ActivationResponse chart = ask("Statistics: Bar chart", "Maths, English, Biology; 12, 8, 5; title = Favourite subjects");
        String html = parts(chart);
        assertTrue(html, html.contains("data:image/png"));
        assertTrue(html, html.contains("Favourite subjects"));
        // raw observations are counted and charted in numeric order
        String counted = MathSolver.solve(Subtopic.findByQuery("Statistics: Bar chart"), new String[]{"2, 10, 9, 9"}, activity).workings.toString();
        assertTrue(counted, counted.indexOf(">2</td>") < counted.indexOf(">9</td>") && counted.indexOf(">9</td>") < counted.indexOf(">10</td>"));
        assertTrue(parts(ask("Graphs: Inequality", "1 < y; from -5 to 5")).contains("data:image/png"));
    }

    @Test
    public void aMalformedQuestionGetsTheFormatHelp() throws Exception {
        ActivationResponse response = ask("Algebra: Linear equations", "2x + = (");
        assertTrue(response.getText(), response.getText().startsWith("I am not sure I understand your question"));
        assertTrue(response.getText(), response.getText().contains("2x + 3 = 7"));
    }

    @Test
    public void freeTextIsSolvedByTheDegreeOfItsEquation() {
        // lookupSolution picks the solver from the text alone: the quadratic reports two roots,
        // the linear equation one, and text with no equation gives null.
        assertTrue(parts(ActionDispatcher.lookupSolution("x^2-5x+6=0")).contains("x = 2 and x = 3"));
        assertTrue(parts(ActionDispatcher.lookupSolution("2x+3=7")).contains("x = 2"));
        assertNull(ActionDispatcher.lookupSolution("area"));
    }

    @Test
    public void anAngleDirectiveSetsTheModeInEitherCase() {
        Subtopic calculus = Subtopic.findByQuery("Calculus: Differentiation");
        // The trailing ANGLE=Deg element is a directive, given in upper case here and mixed case
        // below. Atom.angleMode is static, so each solve leaves the mode set for the next;
        // sin(PI/2) in radians is 1, giving "1.0".
        MathSolver.solve(calculus, new String[]{"y = sin(x)", "x", "x = 90", "ANGLE=Deg"}, activity);
        assertEquals(Atom.AngleMode.DEGREE, Atom.angleMode);
        Subtopic calculator = Subtopic.findByQuery("Calculator: Arithmetic and functions");
        Solution solution = MathSolver.solve(calculator, new String[]{"sin(PI/2)", "Angle=Rad"}, activity);
        assertEquals(Atom.AngleMode.RADIAN, Atom.angleMode);
        assertEquals("1.0", solution.answer);
    }

    @Test
    public void groupedDataShowsItsModeAndVarianceTables() {
        // Boundaries of the modal class 20-29 are 19.5 to 29.5, width 10; d1 = 5 - 2 = 3 and d2 =
        // 5 - 3 = 2, so the mode is 19.5 + 3/(3 + 2) × 10 = 25.5.
        DescriptiveStats stats = new DescriptiveStats("10-19,20-29,30-39", "2,5,3");
        assertEquals(25.5, stats.computeMode(true, true), 1e-9);
        // Negative bounds use a doubled dash. Midpoints are -15.5, -5.5 and 4.5, so the mean is
        // (-31 - 27.5 + 13.5)/10 = -4.5.
        assertEquals(-4.5, new DescriptiveStats("-20--11,-10--1,0-9", "2,5,3").computeMean(true, true), 1e-9);
        assertTrue(stats.steps.toString().contains(ClassInterval.boundaryLabel));
        // Midpoints 14.5, 24.5 and 34.5 give a mean of 25.5. The weighted squared deviations are 2
        // × 121 + 5 × 1 + 3 × 81 = 490, and 490 / 10 = 49.
        assertEquals(49.0, stats.computeVariance(true, true), 1e-9);
        assertTrue(stats.steps.toString().contains("f(x - "));
    }
}
