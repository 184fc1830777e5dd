package com.zenvotro.mathsolver.functions;

import java.util.List;
import java.util.Map;

import math.MathNode;
import math.MathValue;

//Round up to the nearest integer, example: ceil(2.2) = 3
public class CeilFuncValue extends MathBaseFuncValue {

    public CeilFuncValue() {

    }

    public CeilFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        // Rounds towards positive infinity, so ceil(-2.2) = -2, not -3.
        return Math.ceil(this.Inputs.get(0).toDouble(map));
    }
    @Override
    public double BaseToDouble() {
        return Math.ceil(this.getInputs().get(0).toDouble());
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // A step function: flat between the integers, so the derivative is 0.
        return new math.NumberValue(0.0);
    }

}
