package app.chart;

/**
 * Picks the edge LineSeries.fillBelowCurve closes a curve against; None skips filling.
 */
public enum BoundaryMode {
    None,
    LessThan,
    GreaterThan
}
