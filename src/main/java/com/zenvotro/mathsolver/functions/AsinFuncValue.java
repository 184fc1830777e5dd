/*
 * Inverse-sine node. It evaluates Math.asin of its first input, which gives NaN outside [-1, 1],
 * and differentiates it symbolically as u'/sqrt(1-u^2).
 */
package com.zenvotro.mathsolver.functions;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import math.Composite;
import math.MathNode;
import math.MathValue;
import math.NodeValue;
import math.NumberValue;

//Compute inverse sine of arg in radians [-π/2,π/2]
public class AsinFuncValue extends MathBaseFuncValue {

    public AsinFuncValue() {

    }

    public AsinFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        return Math.asin(this.Inputs.get(0).toDouble(map));
    }
    @Override
    public double BaseToDouble() {
        return Math.asin(this.getInputs().get(0).toDouble());
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // A constant argument short-circuits to 0.
        if (!this.Inputs.get(0).getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }
        Composite compositeTerm = new Composite();
        compositeTerm.terms.add(new NumberValue(1.0));

        // The argument is reparsed from its text inside 1-(...)^(2), with parentheses so that a
        // compound argument is squared as a whole.
        MathNode subNoDerivative = new MathNode("1-(" + this.Inputs.get(0).toString() + ")^(2)");
        MathValue root = new SqrtFuncValue(Collections.singletonList(subNoDerivative));
        // Marked as a division so the root becomes the denominator under 1.
        root.IsDivision = true;
        compositeTerm.terms.add(root);
        // Chain-rule factor: asin(3x) gives 1/sqrt(1-(3x)^2) times 3.
        return new NodeValue(new MathNode(compositeTerm).multiply(this.Inputs.get(0).derivative(variable)));
    }

}
