/*
 * Checks MathNode's parsing, its evaluation against a map of variable values and its symbolic
 * derivative, and Equation's reading of a two-sided line. The helpers at and derivative wrap the
 * common calls, so each check fits on one line.
 */
package math;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The expression library the note's lines rest on: reading, evaluating, differentiating.
 */
public class MathNodeTest {

    private static double at(String expression, double x) {
        Map<String, Double> values = new HashMap<>();
        values.put("x", x);
        return new MathNode(expression).toDouble(values);
    }

    private static String derivative(String expression) {
        return new MathNode(expression).derivative("x").simplify().toString();
    }

    @Test
    public void implicitProductsPowersAndFunctionsEvaluate() {
        // At x = 2, 3(2+1)/2^2 is 9/4 = 2.25 and 2^2*2 is 8, which gives 10.25. So juxtaposition
        // is a product, and ^ binds before * and /.
        assertEquals(10.25, at("3(x+1)/2^2+x^2*2", 2), 1e-9);
        assertEquals(1.0, at("sin(x)^2+cos(x)^2", 0.7), 1e-9);
        assertEquals(4.0, at("|x-6|", 2), 1e-9);
    }

    @Test
    public void derivativesFollowTheRules() {
        assertEquals("2x-5", derivative("x^2-5x+6"));
        assertEquals("-1/x^2", derivative("1/x"));
        // Only the sign of this derivative matters, so its string is parsed again and evaluated on
        // each side of 3.
        assertEquals(-1.0, new MathNode(derivative("|x-3|")).toDouble(Map.of("x", 1.0)), 1e-9);
        assertEquals(1.0, new MathNode(derivative("|x-3|")).toDouble(Map.of("x", 5.0)), 1e-9);
        assertEquals("0", derivative("ceil(x)"));
        // Each term differentiates one row and keeps the other: (x,1) becomes (1,0), then (0,x)
        // becomes (0,1), and the leading 2,2 stay the same in both terms.
        assertEquals("(det(2,2,1,0,0,x)+det(2,2,x,1,0,1))", derivative("det(2,2,x,1,0,x)"));
    }

    @Test
    public void aLineIsReadAsAComparisonOfTwoSides() {
        Equation line = new Equation("2x+1=y");
        // toString puts y on the left and the other side on the right.
        assertEquals("y = 2x+1", line.toString());
        assertTrue(line.isPlottable() && line.getResult().isYOnly());
        assertTrue(new Equation("a=3").isAssignment());
        Equation broken = new Equation("y=2x+");
        assertFalse(broken.isValid() || broken.isPlottable());
    }
}
