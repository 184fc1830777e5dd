package app.common;

/**
 * A function the charts sample: a Float for a curve (x to y), a Float[] pair for a contour ((x, y)
 * to a value), a Float[] range for a threshold line's transformer.
 */
@FunctionalInterface
public interface ScalarField {

    Object evaluate(Object value);

    default Object apply(Object value) {
        return evaluate(value);
    }
}
