/*
 * Wraps a MathNode so a whole subexpression can stand as one factor. Evaluation, variable lookup,
 * substitution and differentiation go to the node. Both text forms put the node's output in
 * brackets.
 */
package math;

import java.util.List;
import java.util.Map;

/**
 * A whole node used as one factor: a bracketed expression.
 */
public class NodeValue extends MathValue {

    public MathNode node;

    public NodeValue(MathNode node) {
        this.node = node;
    }

    public MathNode getNode() {
        return node;
    }

    @Override
    public double BaseToDouble(Map<String, Double> map) {
        return node.toDouble(map);
    }

    @Override
    protected void collectVariables(List<String> out) {
        // Adds the node's own variables before the superclass adds its share to the same list.
        MathNode.addAll(out, node.getVariables());
        super.collectVariables(out);
    }

    @Override
    public MathValue SubstituteVariables(Map<String, Object> values) {
        // The node is changed in place, so every holder of this same MathNode sees the substituted
        // values.
        node.substitute(values);
        return super.SubstituteVariables(values);
    }

    @Override
    public MathValue BaseDerivative(String variable) {
        return new NodeValue(node.derivative(variable));
    }

    @Override
    public String BaseValueLatex() {
        // \left( and \right) let LaTeX size the brackets to the height of the wrapped expression.
        return "\\left(" + node.toLatex() + "\\right)";
    }

    @Override
    public String BaseValueString() {
        return baseString(MathNode.DEFAULT_PRECISION);
    }

    @Override
    protected String baseString(int precision) {
        return "(" + node.toString(precision) + ")";
    }

    @Override
    public NodeValue clone() {
        // Gives the copy node.clone() instead of the reference it got from super.clone. Without
        // this, a later in-place substitute on one copy would also change the other.
        NodeValue v = (NodeValue) super.clone();
        v.node = node.clone();
        return v;
    }
}
