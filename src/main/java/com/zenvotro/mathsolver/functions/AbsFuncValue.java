/*
 * Absolute-value node in the expression tree. It evaluates |u| of its first input, with or without
 * a variable map, and differentiates as u/|u| times u'. Its LaTeX uses \left| and \right| and then
 * appends any subscript and superscript.
 */
package com.zenvotro.mathsolver.functions;

import java.util.List;
import java.util.Map;

import math.LatexUtil;
import math.MathNode;
import math.MathValue;

//Return the absolute value of a number
public class AbsFuncValue extends MathBaseFuncValue {

    public AbsFuncValue() {

    }

    public AbsFuncValue(List<MathNode> args) {
        this.getInputs().addAll(args);
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        // Only the first input is read; any extra inputs are ignored.
        return Math.abs(this.Inputs.get(0).toDouble(map));
    }

    @Override
    public double BaseToDouble() {
        return Math.abs(this.getInputs().get(0).toDouble());
    }


    @Override
    public MathValue BaseDerivative(String variable) {
        // Chain rule: u/|u| * u' (the sign of u times u').
        MathNode u = this.Inputs.get(0);
        AbsFuncValue abs = new AbsFuncValue(java.util.Collections.singletonList(u.clone()));
        // Marking the copy as a division puts |u| in the denominator, giving u/|u|; at u = 0 this
        // evaluates as 0/0.
        abs.IsDivision = true;
        math.Composite sign = new math.Composite("+", new math.NodeValue(u.clone()), abs);
        return new math.NodeValue(new MathNode(sign).multiply(u.derivative(variable)));
    }

    //Get latex equivalent of current absolute value
    @Override
    public String BaseValueLatex() {
        // An empty input list renders as bare bars instead of reading a first input.
        if (this.getInputs().isEmpty()) {
            return "||";
        }
        return "\\left|" + this.getInputs().get(0).toLatex() + "\\right|";
    }

    /**
     * Convert to LaTeX including subscript and superscript.
     */
    @Override
    public String ToLatex(int precision) {
        String latex = BaseValueLatex();
        // Scripts are appended after the closing bar, so a power applies to the whole |u|.
        if (getSubscript() != null) {
            latex += "_{" + LatexUtil.wrap(getSubscript().toLatex()) + "}";
        }
        if (getSuperscript() != null) {
            latex += "^{" + LatexUtil.wrap(getSuperscript().toLatex()) + "}";
        }
        return latex;
    }
}
