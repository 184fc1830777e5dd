/*
 * Cosine node built on the trig base class. It evaluates its first input, converting degrees to
 * radians when IsAngleDegree() is set, and differentiates symbolically as -sin(u) times u'.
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

//Compute the cosine of an angle, given in degrees when IsAngleDegree() is set, else in radians
public class CosFuncValue extends TrigBaseFuncValue {

    public CosFuncValue() {

    }

    @Override
    public MathValue BaseDerivative(String variable) {
        MathNode arg = this.Inputs.get(0);
        // A constant argument yields 0 without building a tree.
        if (!arg.getVariables().contains(variable)) {
            return new NumberValue(0.0);
        }

        Composite compositeTerm = new Composite();
        // The '-' operator supplies the minus sign of -sin(u).
        compositeTerm.setOperator("-");
        SinFuncValue f = new SinFuncValue(Collections.singletonList(arg.clone()));
        compositeTerm.getTerms().add(f);
        // Chain rule: cos(3x) gives -sin(3x) times 3.
        return new NodeValue(new MathNode(compositeTerm).multiply(arg.derivative(variable)));
    }

    public CosFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        double d = this.Inputs.get(0).toDouble(map);
        if (IsAngleDegree()) {
            //convert degree to radian
            d = d * Math.PI / 180.0;
        }
        return Math.cos(d);
    }
    @Override
    public double BaseToDouble() {
        double d = this.Inputs.get(0).toDouble();
        if (IsAngleDegree()) {
            //convert degree to radian
            d = d * Math.PI / 180.0;
        }
        return Math.cos(d);
    }
}
