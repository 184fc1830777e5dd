/*
 * Hyperbolic sine node that evaluates its first input with Math.sinh. It extends the plain
 * function base rather than the trig one, so the angle mode never applies. Its derivative is cosh
 * of a cloned argument times the argument's derivative.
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

//Compute the hyperbolic sine of arg
public class SinhFuncValue extends MathBaseFuncValue {

    public SinhFuncValue() {

    }

    public SinhFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // Chain rule: cosh(u) * u'.
        MathNode t = this.Inputs.get(0);
        // Zero when the argument does not contain the variable, e.g. sinh(2y) with respect to x.
        if (!t.getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }
        Composite compositeTerm = new Composite();
        compositeTerm.getTerms().add(new CoshFuncValue(Collections.singletonList(t.clone())));
        return new NodeValue(new MathNode(compositeTerm).multiply(t.derivative(variable)));
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        return Math.sinh(this.Inputs.get(0).toDouble(map));
    }

    @Override
    public double BaseToDouble() {
        return Math.sinh(this.getInputs().get(0).toDouble());
    }
}
