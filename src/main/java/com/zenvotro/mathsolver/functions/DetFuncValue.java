package com.zenvotro.mathsolver.functions;

import java.util.List;
import java.util.Map;

import math.LatexUtil;
import math.MathNode;
import math.MathValue;

//Determinant of a matrix; rendered as a vmatrix in LaTeX, not evaluated numerically
public class DetFuncValue extends MathBaseFuncValue {

    public DetFuncValue() {

    }

    public DetFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        // Never evaluated numerically; both forms return NaN.
        return Double.NaN;
    }

    @Override
    public double BaseToDouble() {
        return Double.NaN;
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        return new DetFuncValue(InputsDerivative(variable));
    }

    @Override
    public String ToLatex(int precision) {
        // Falls back to plain text unless there are at least 3 inputs and the first two are
        // simple.
        if (this.getInputs().size() < 3 || (!this.getInputs().get(0).isSimple()|| !this.getInputs().get(1).isSimple()))
            return this.toString(precision);
        // Subscript and superscript are appended after the vmatrix.
        String latex = LatexUtil.matrix(this.getInputs(), "vmatrix");
        if (getSubscript() != null) {
            latex += "_{" + LatexUtil.wrap(getSubscript().toLatex()) + "}";
        }
        if (getSuperscript() != null) {
            latex += "^{" + LatexUtil.wrap(getSuperscript().toLatex()) + "}";
        }
        return latex;
    }
}
