/*
 * Hyperbolic-cosine node. It evaluates Math.cosh of its first input and differentiates
 * symbolically as sinh(u) times u'.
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

//Return the hyperbolic cosine of arg as a decimal
public class CoshFuncValue extends MathBaseFuncValue {

    public CoshFuncValue() {

    }

    @Override
    public MathValue BaseDerivative(String variable) {
        MathNode t = this.Inputs.get(0);
        // Returns 0 when the argument does not contain the variable.
        if (!t.getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }

        Composite compositeTerm = new Composite();
        // The argument is cloned into the sinh node and the chain-rule factor follows, e.g.
        // cosh(2x) gives sinh(2x) times 2.
        SinhFuncValue f = new SinhFuncValue(Collections.singletonList(t.clone()));
        compositeTerm.getTerms().add(f);
        return new NodeValue(new MathNode(compositeTerm).multiply(t.derivative(variable)));
    }

    public CoshFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        // Math.cosh overflows to infinity once |u| passes about 710.
        return Math.cosh(this.Inputs.get(0).toDouble(map));
    }

    @Override
    public double BaseToDouble() {
        return Math.cosh(this.getInputs().get(0).toDouble());
    }

}
