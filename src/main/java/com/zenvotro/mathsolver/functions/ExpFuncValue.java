/*
 * Exponential node. It evaluates Math.exp of its first input and differentiates symbolically as
 * exp(u) times u'.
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

//Compute e raised to the power of arg
public class ExpFuncValue extends MathBaseFuncValue {

    public ExpFuncValue() {

    }

    @Override
    public MathValue BaseDerivative(String variable) {
        MathNode t = this.Inputs.get(0);
        // Returns 0 when the argument does not contain the variable.
        if (!t.getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }

        Composite compositeTerm = new Composite();
        // The argument is cloned into a new exp node and multiplied by its derivative: exp(3x)
        // gives exp(3x) times 3.
        ExpFuncValue f = new ExpFuncValue(Collections.singletonList(t.clone()));
        compositeTerm.getTerms().add(f);
        return new NodeValue(new MathNode(compositeTerm).multiply(t.derivative(variable)));
    }

    public ExpFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        // Math.exp overflows to infinity above about 709.78 and underflows to 0 below about -745.
        return Math.exp(this.Inputs.get(0).toDouble(map));
    }
    @Override
    public double BaseToDouble() {
        return Math.exp(this.getInputs().get(0).toDouble());
    }

}
