/*
 * Adds sine to the function tree by supplying two numeric evaluations, with and without a variable
 * map, and a symbolic derivative. Name, text and LaTeX come from the base class. Only the first
 * input is read.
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

//Compute the sine of an angle, given in degrees when IsAngleDegree() is set, else in radians
public class SinFuncValue extends TrigBaseFuncValue {

    public SinFuncValue() {

    }

    public SinFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // Chain rule: cos(u) * u'.
        MathNode arg = this.Inputs.get(0);
        // An argument free of the variable makes the whole derivative a constant zero, skipping
        // the chain rule.
        if (!arg.getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }
        Composite compositeTerm = new Composite();
        compositeTerm.getTerms().add(new CosFuncValue(Collections.singletonList(arg.clone())));
        return new NodeValue(new MathNode(compositeTerm).multiply(arg.derivative(variable)));
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        double d = this.Inputs.get(0).toDouble(map);
        if (IsAngleDegree()) {
            // Degrees to radians, as Math.sin expects: 90 becomes pi/2, giving 1.
            d = d * Math.PI / 180.0;
        }
        return Math.sin(d);
    }

    @Override
    public double BaseToDouble() {
        double d = this.Inputs.get(0).toDouble();
        if (IsAngleDegree()) {
            d = d * Math.PI / 180.0;
        }
        return Math.sin(d);
    }
}
