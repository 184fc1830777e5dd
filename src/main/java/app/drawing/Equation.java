package app.drawing;

/**
 * How a chart line is stroked.
 */
public enum Equation {
    Solid,
    Dashed,
    Dotted
}
