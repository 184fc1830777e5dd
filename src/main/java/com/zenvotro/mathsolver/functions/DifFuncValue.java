package com.zenvotro.mathsolver.functions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import math.MathNode;
import math.MathValue;

/**
 * Derivative function. The differentiation variable is taken from the
 * subscript (a variable, or the first key of its substitutions), else the
 * single variable of the expression, else "x". The superscript gives the
 * differentiation count (default 1).
 */
public class DifFuncValue extends MathBaseFuncValue {

    /**
     * Holds "y" (the differentiated expression), "dy" (its derivative) and "order"; only
     * IsConvertibleToDouble writes or reads it.
     */
    private Map<String, Object> cachedData = new HashMap<>();

    public DifFuncValue() {

    }

    public DifFuncValue(List<MathNode> args) {
        this.Inputs.addAll(args);
    }

    @Override
    public double ToDouble(Map<String, Double> m) {
        MathNode function = this.Inputs.get(0);
        // A constant expression short-circuits to 0 before any variable is chosen.
        if (function.isConstant()) {
            return 0;
        }

        List<String> vars = function.getVariables();
        Map<String, Object> d_vars = new HashMap<>();
        // With several variables and no subscript, x stays the variable even if the expression
        // does not contain it.
        String dVariable = "x";
        if (HasSubscript()) {
            d_vars = Subscript.getSubstitutions();
            if (Subscript.isVariable()) {
                dVariable = Subscript.toString();
            } else if (!d_vars.isEmpty()) {
                dVariable = d_vars.keySet().iterator().next();
            }
        } else if (vars.size() == 1) {
            dVariable = vars.get(0);
        }

        int count = 1;
        if (HasSuperscript()) {
            // The order is read as an integer; 1 or less gives a single derivative, because the
            // loop below does not run.
            count = Superscript.toInt();
        }
        // Each step is simplified before the next: x^3 with order 2 gives 3x^2, then 6x.
        MathNode r = function.derivative(dVariable).simplify();

        for (int i = 1; i < count; i++) {
            r = r.derivative(dVariable).simplify();
        }

        if (HasSubscript()) {
            // A subscript such as x=2 supplies its own substitutions; a subscript that is not a
            // variable and has no substitutions is itself used as the value of the chosen
            // variable.
            Map<String, Object> fone = new HashMap<>();
            if (d_vars.isEmpty() && !Subscript.isVariable()) {
                fone.put(dVariable, Subscript.clone());
            } else if (!d_vars.isEmpty()) {
                fone.putAll(d_vars);
            }
            // Substituting after differentiating evaluates the derivative at the point: d/dx x^2
            // at x=3 becomes 2x, then 6.
            r.substitute(fone);
        }

        double d = r.toDouble(m);
        // As a division the value is inverted, so 4 becomes 0.25.
        if (this.IsDivision) {
            d = 1.0 / d;
        }
        return d;
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        return Double.NaN;
    }

    @Override
    public double ToDouble() {
        // Evaluates with an empty map, so any variable left after the subscript substitution has
        // no value from the caller.
        return ToDouble(new HashMap<>());
    }

    @Override
    public double BaseToDouble() {
        return Double.NaN;
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        // The inputs are differentiated and wrapped in a new derivative node.
        return new DifFuncValue(InputsDerivative(variable));
    }

    @Override
    public MathValue SubstituteVariables(Map<String, Object> values) {
        if (this.Inputs.isEmpty()) {
            return this;
        }

        MathNode function = this.Inputs.get(0);
        List<String> vars = function.getVariables();
        Map<String, Object> d_vars = new HashMap<>();
        String dVariable = "x";
        if (HasSubscript()) {
            d_vars = Subscript.getSubstitutions();
            if (Subscript.isVariable()) {
                dVariable = Subscript.toString();
            } else if (!d_vars.isEmpty()) {
                dVariable = d_vars.keySet().iterator().next();
            }
        } else if (vars.size() == 1) {
            dVariable = vars.get(0);
        }

        Map<String, Object> temp = new HashMap<>(values);
        // A value for the differentiation variable becomes the subscript dVariable=value and is
        // dropped from the map, so the function keeps that variable to differentiate; values {x:
        // 2} on d/dx x^2 set the subscript to x=2.
        if (values.containsKey(dVariable)) {
            this.Subscript = new MathNode(dVariable + "=" + values.get(dVariable).toString());
            temp.remove(dVariable);
        }

        // The function and scripts are changed in place and this same node is returned.
        function.substitute(temp);
        if (HasSubscript()) {
            Subscript.substitute(temp);
        }
        if (HasSuperscript()) {
            Superscript.substitute(temp);
        }

        return this;
    }

    @Override
    public boolean IsConvertibleToDouble() {
        if (this.Inputs.isEmpty()) {
            return false;
        }

        MathNode function = this.Inputs.get(0);
        List<String> vars = function.getVariables();
        // A constant expression is convertible at once; a superscript that is not simple returns
        // false before any derivative is built.
        if (function.isConstant()) {
            return true;
        } else if (HasSuperscript() && !Superscript.isSimple()) {
            return false;
        }

        Map<String, Object> d_vars = new HashMap<>();
        String dVariable = "x";
        if (HasSubscript()) {
            d_vars = Subscript.getSubstitutions();
            if (Subscript.isVariable()) {
                dVariable = Subscript.toString();
            } else if (!d_vars.isEmpty()) {
                dVariable = d_vars.keySet().iterator().next();
            }
        } else if (vars.size() == 1) {
            dVariable = vars.get(0);
        }

        int count = 1;
        if (HasSuperscript()) {
            count = Superscript.toInt();
        }
        MathNode r;
        // A cache hit needs the same expression text and the same order. On a miss the derivative
        // is rebuilt and clones are stored; on a hit "dy" is cloned, so the substitution below
        // leaves the cached tree unchanged.
        if (cachedData.isEmpty() || !cachedData.get("y").toString().equals(function.toString()) || !cachedData.get("order").equals(count)) {
            r = function.derivative(dVariable).simplify();

            for (int i = 1; i < count; i++) {
                r = r.derivative(dVariable).simplify();
            }

            cachedData.put("y", function.clone());
            cachedData.put("dy", r.clone());
            cachedData.put("order", count);
        } else {
            r = ((MathNode) cachedData.get("dy")).clone();
        }
        if (HasSubscript()) {
            Map<String, Object> fone = new HashMap<>();
            if (d_vars.isEmpty() && !Subscript.isVariable()) {
                fone.put(dVariable, Subscript.clone());
            } else if (!d_vars.isEmpty()) {
                fone.putAll(d_vars);
            }
            r.substitute(fone);
        }
        // True when no variable remains after substitution: d/dx x^2 at x=3 is constant, but
        // without a subscript 2x is not.
        return r.isConstant();
    }

    @Override
    public String ToLatex(int precision) {
        return SpecialToLatex(precision);
    }

    @Override
    public String toString(int precision) {
        return SpecialToString(precision);
    }

    @Override
    public String BaseValueLatex() {
        String name = GetFuncName();
        if (this.Inputs.isEmpty()) {
            return name;
        }
        name += "{" + InputsToLatex() + "}";
        return name;
    }

    @Override
    public String BaseValueString() {
        String name = GetFuncName();
        if (this.Inputs.isEmpty()) {
            return name;
        }
        name += InputsToString();
        return name;
    }

    @Override
    public MathValue Derivative(String variable) {
        // Goes straight to BaseDerivative, so differentiating this node wraps the differentiated
        // inputs in a new derivative node.
        return BaseDerivative(variable);
    }
}
