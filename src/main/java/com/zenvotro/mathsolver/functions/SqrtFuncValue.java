/*
 * Square-root node. Numeric evaluation goes straight to Math.sqrt of the first input, LaTeX output
 * replaces the base's named-function form with a radical, and the derivative is assembled as a
 * product term with divisors.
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

//Compute the square root of arg; NaN for a negative arg
public class SqrtFuncValue extends MathBaseFuncValue {

    public SqrtFuncValue() {

    }

    public SqrtFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // Chain rule: 1/(2 sqrt(u)) * u'.
        MathNode t = this.Inputs.get(0);
        if (!t.getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }
        Composite compositeTerm = new Composite();
        NumberValue two = new NumberValue(2.0);
        // Both the 2 and the root are flagged IsDivision inside one Composite product, forming
        // 1/(2*sqrt(u)); for u = x at x = 4 that is 1/4 before multiplying by u'.
        two.IsDivision = true;
        MathValue root = new SqrtFuncValue(Collections.singletonList(t.clone()));
        root.IsDivision = true;
        compositeTerm.getTerms().add(two);
        compositeTerm.getTerms().add(root);
        return new NodeValue(new MathNode(compositeTerm).multiply(t.derivative(variable)));
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        return Math.sqrt(this.Inputs.get(0).toDouble(map));
    }

    @Override
    public double BaseToDouble() {
        return Math.sqrt(this.getInputs().get(0).toDouble());
    }

    @Override
    public String BaseValueLatex() {
        // Draws as \sqrt{...} without the \left( \right) brackets the base class adds.
        return "\\sqrt{" + InputsToLatex() + "}";
    }
}
