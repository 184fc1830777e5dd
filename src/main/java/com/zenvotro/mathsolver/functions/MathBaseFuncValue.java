package com.zenvotro.mathsolver.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import math.LatexUtil;
import math.MathNode;
import math.MathValue;

/**
 * Base of the functions (sin, sqrt, abs, ...): a name and its input nodes. The subscript and
 * superscript of a function are its power unless the function reads them itself (dif).
 */
public abstract class MathBaseFuncValue extends MathValue {

    public List<MathNode> Inputs = new ArrayList<>();

    public List<MathNode> getInputs() {
        return Inputs;
    }

    /** The derivative of every input, in order. */
    public List<MathNode> InputsDerivative(String variable) {
        List<MathNode> out = new ArrayList<>();
        for (MathNode n : Inputs) out.add(n.derivative(variable));
        return out;
    }

    /** The name the parser reads: the class name without FuncValue, in lower case. */
    public String GetFuncName() {
        String n = getClass().getSimpleName();
        if (n.endsWith("FuncValue")) n = n.substring(0, n.length() - "FuncValue".length());
        return n.toLowerCase(Locale.ROOT);
    }

    @Override
    protected void collectVariables(List<String> out) {
        for (MathNode n : Inputs) {
            for (String v : n.getVariables()) if (!out.contains(v)) out.add(v);
        }
        super.collectVariables(out);
    }

    @Override
    public MathValue SubstituteVariables(Map<String, Object> values) {
        for (MathNode n : Inputs) n.substitute(values);
        if (HasSubscript()) Subscript.substitute(values);
        return super.SubstituteVariables(values);
    }

    public String InputsToLatex() {
        StringBuilder sb = new StringBuilder();
        for (MathNode n : Inputs) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(n.toLatex());
        }
        return sb.toString();
    }

    /** The inputs in brackets, comma separated: (x,2). */
    public String InputsToString() {
        StringBuilder sb = new StringBuilder("(");
        for (int k = 0; k < Inputs.size(); k++) {
            if (k > 0) sb.append(',');
            sb.append(Inputs.get(k).toString());
        }
        return sb.append(')').toString();
    }

    /** The LaTeX command for the name: \sin for the ones LaTeX has, \operatorname otherwise. */
    protected String latexName() {
        String n = GetFuncName();
        switch (n) {
            case "sin": case "cos": case "sinh": case "cosh": case "exp": case "det":
                return "\\" + n;
            case "asin": case "acos": case "atan":
                return "\\arc" + n.substring(1);
            default:
                return "\\operatorname{" + n + "}";
        }
    }

    @Override
    public String BaseValueLatex() {
        return latexName() + "\\left(" + InputsToLatex() + "\\right)";
    }

    @Override
    public String BaseValueString() {
        return GetFuncName() + InputsToString();
    }

    /** LaTeX with the scripts on the name, before the inputs: \operatorname{dif}_{x}^{2}\left(...\right). */
    public String SpecialToLatex(int precision) {
        String latex = latexName();
        if (HasSubscript()) latex += "_{" + LatexUtil.wrap(Subscript.toLatex()) + "}";
        if (HasSuperscript()) latex += "^{" + LatexUtil.wrap(Superscript.toLatex()) + "}";
        return latex + "\\left(" + InputsToLatex() + "\\right)";
    }

    /** Text with the scripts on the name, before the inputs: dif_x^2(...). */
    public String SpecialToString(int precision) {
        String s = GetFuncName();
        if (HasSubscript()) s += "_" + MathNode.group(Subscript, precision);
        if (HasSuperscript()) s += "^" + MathNode.group(Superscript, precision);
        return s + InputsToString();
    }

    @Override
    public MathBaseFuncValue clone() {
        MathBaseFuncValue f = (MathBaseFuncValue) super.clone();
        f.Inputs = new ArrayList<>();
        for (MathNode n : Inputs) f.Inputs.add(n.clone());
        return f;
    }
}
