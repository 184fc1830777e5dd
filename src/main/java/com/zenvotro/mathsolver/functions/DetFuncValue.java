package com.zenvotro.mathsolver.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import math.Composite;
import math.LatexUtil;
import math.MathNode;
import math.MathValue;
import math.NodeValue;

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
        // Jacobi's formula: the sum over the rows of the determinant with that row differentiated.
        // The first two inputs are the row and column counts, the entries follow row by row.
        int rows = Math.max(1, this.getInputs().get(0).toInt());
        int cols = Math.max(1, this.getInputs().get(1).toInt());
        MathNode sum = new MathNode();
        for (int r = 0; r < rows; r++) {
            List<MathNode> args = new ArrayList<>();
            for (MathNode n : this.getInputs()) args.add(n.clone());
            for (int k = 2 + r * cols; k < Math.min(2 + (r + 1) * cols, args.size()); k++) {
                args.set(k, args.get(k).derivative(variable));
            }
            sum.getComposites().add(new Composite("+", new DetFuncValue(args)));
        }
        return new NodeValue(sum);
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
