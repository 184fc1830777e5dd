/*
 * Draws a vertical marker at a fixed horizontal data value, spanning the left axis from its
 * minimum to its maximum. drawSeries checks the threshold against the horizontal tick range and
 * converts the vertical extent to screen pixels, optionally passing it through transformer first.
 * It then paints end markers, an optional side fill through drawConnector, and finally the line.
 * createPoints yields no data, so the threshold field alone decides where the line appears.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import app.common.ScalarField;

public class ThresholdLine extends LineSeries {

    /**
     * Horizontal data value where the line sits; it becomes a pixel column as origin.x + threshold
     * * scale.x.
     */
    public float threshold = 0;
    /**
     * Optional mapping applied to the vertical min and max before scaling; it must return a Float
     * array of at least two values, since drawing reads indexes 0 and 1, and null skips the step.
     */
    public ScalarField transformer = null;

    public ThresholdLine(float threshold) {
        this.threshold = threshold;
    }

    @Override
    protected void drawSeries(Canvas canvas, ChartSettings chartSettings, HorizontalAxis bottomAxis, VerticalAxis leftAxis) {
        AxisTicks horizontalAxisTicks = bottomAxis.createTicks();
        // Negated so the tests below let the threshold sit up to lineWidth outside the range: with
        // min 0 and lineWidth 2, a threshold of -1 is still drawn and -3 is not.
        float StrokeWidth = -lineWidth;
        // Nothing to draw when the threshold lies outside the horizontal range.
        if ((threshold - horizontalAxisTicks.getMin() < StrokeWidth) ||
                (horizontalAxisTicks.getMax() - threshold < StrokeWidth)) {
            return;
        }
        AxisTicks verticalAxisTicks = leftAxis.createTicks();
        Float[] tp = new Float[]{verticalAxisTicks.getMin(), verticalAxisTicks.getMax()};
        if (transformer != null) {
            tp = (Float[]) transformer.apply(tp);
        }
        float cx = chartSettings.getOrigin().x + threshold * chartSettings.getScale().x;
        // Screen y grows downward, so values are subtracted from origin.y: origin.y 500, scale.y
        // 10 and value 20 give 300.
        for (int idx = 0; idx < tp.length; ++idx) {
            tp[idx] = chartSettings.getOrigin().y - tp[idx] * chartSettings.getScale().y;
        }

        if (showPoints) {
            Paint pointPaint = getPointPaint();
            Paint pointBorderPaint = getPointBorderPaint();
            for (int idx = 0; idx < 2; ++idx) {
                float ty = tp[idx];
                RectF rect = new RectF(
                        cx - (pointSize + pointBorderWidth) / 2,
                        ty - (pointSize + pointBorderWidth) / 2,
                        pointSize + pointBorderWidth + (cx - (pointSize + pointBorderWidth) / 2),
                        pointSize + pointBorderWidth + (ty - (pointSize + pointBorderWidth) / 2)
                );
                // An end marker is drawn only if its whole bounding square, of side pointSize +
                // pointBorderWidth, fits inside the chart bounds; the larger border circle goes
                // first so the inner circle covers its middle.
                if (chartSettings.getBounds().contains(rect)) {
                    canvas.drawCircle(cx, ty, (pointSize + pointBorderWidth) / 2, pointBorderPaint);
                    canvas.drawCircle(cx, ty, pointSize / 2, pointPaint);
                }
            }
        }

        // The fill is painted after the markers and before the line, so the line stays on top of
        // it.
        if (!fillMode.equals(BoundaryMode.None)) {
            drawConnector(canvas, new PointF(cx, tp[0]), new PointF(cx, tp[1]), chartSettings);
        }

        if (showLines) {
            Paint linePaint = getLinePaint();
            canvas.drawLine(
                    cx, tp[0],
                    cx, tp[1], linePaint);
        }
    }

    @Override
    protected List createPoints(AxisTicks horizontalAxisTicks) {
        // Returns an empty list: the line is placed from threshold alone, not from data points.
        return new ArrayList();
    }

    /**
     * Closes a four-sided path from the line to the left or right bounds edge. shadeWanted flips
     * which side LessThan and GreaterThan fill.
     */
    protected void drawConnector(Canvas canvas, PointF start, PointF end, ChartSettings chartSettings) {
        RectF rect = chartSettings.getBounds();
        Paint fillPaint = getFillPaint();

        Path fillPath = new Path();
        fillPath.moveTo(start.x, start.y);
        fillPath.lineTo(end.x, end.y);
        // The path runs from start to end, then to the chosen edge's top and bottom corners, and
        // close() returns to start; LessThan fills left when shading is wanted and right
        // otherwise, GreaterThan the reverse.
        if (fillMode.equals(BoundaryMode.LessThan) && chartSettings.isShadeWanted()) {
            fillPath.lineTo(rect.left, rect.top);
            fillPath.lineTo(rect.left, rect.bottom);

        } else if (fillMode.equals(BoundaryMode.GreaterThan) && !chartSettings.isShadeWanted()) {
            fillPath.lineTo(rect.left, rect.top);
            fillPath.lineTo(rect.left, rect.bottom);

        } else if (fillMode.equals(BoundaryMode.GreaterThan) && chartSettings.isShadeWanted() ||
                   fillMode.equals(BoundaryMode.LessThan) && !chartSettings.isShadeWanted()) {
            fillPath.lineTo(rect.right, rect.top);
            fillPath.lineTo(rect.right, rect.bottom);
        } else {
            // Any fill mode other than LessThan or GreaterThan adds nothing to the canvas.
            return;
        }
        fillPath.close();

        canvas.drawPath(fillPath, fillPaint);
    }
}
