/*
 * Inverse-tangent node. With exactly two inputs it evaluates Math.atan2(first, second), and with
 * any other count it evaluates Math.atan of the first. The symbolic derivative, u'/(1+u^2), uses
 * only the first input.
 */
package com.zenvotro.mathsolver.functions;

import java.util.List;
import java.util.Map;

import math.Composite;
import math.MathNode;
import math.MathValue;
import math.NodeValue;
import math.NumberValue;

//Compute inverse tangent of arg in radians
public class AtanFuncValue extends MathBaseFuncValue {

    public AtanFuncValue() {

    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // Returns 0 when the first input lacks the variable; the second input is not checked.
        if (!this.Inputs.get(0).getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }

        //1/(1+x^2)
        Composite compositeTerm = new Composite();
        compositeTerm.getTerms().add(new NumberValue(1.0));

        // The argument is reparsed from its text inside 1+(...)^(2).
        MathNode subNoDerivative = new MathNode("1+(" + this.Inputs.get(0).toString() + ")^(2)");
        MathValue f2 = new NodeValue(subNoDerivative);
        // Marked as a division so the sum is the denominator under 1.
        f2.setDivision(true);
        compositeTerm.getTerms().add(f2);
        return new NodeValue(new MathNode(compositeTerm).multiply(this.Inputs.get(0).derivative(variable)));
    }

    /**
     * Get double of current arc tangent of (arg1 or arg1/arg2)
     */
    @Override
    public double BaseToDouble(Map<String, Double> m) {
        // atan2 keeps the quadrant: atan2(1, -1) is 3π/4, while atan(1/-1) is -π/4.
        if (this.Inputs.size() == 2) {
            return Math.atan2(this.Inputs.get(0).toDouble(m), this.Inputs.get(1).toDouble(m));
        } else {
            return Math.atan(this.Inputs.get(0).toDouble(m));
        }
    }

    @Override
    public double BaseToDouble() {
        if (this.getInputs().size() == 2) {
            return Math.atan2(this.getInputs().get(0).toDouble(), this.getInputs().get(1).toDouble());
        }
        return Math.atan(this.getInputs().get(0).toDouble());
    }

    public AtanFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

}
