package app.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.drawing.Equation;
import svg.SvgColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a series as point markers, connected segments and an optional fill, using point lists the
 * subclass builds over the x axis range. drawSeries maps each finite point to pixels through the
 * settings' origin and scale. It collects those pixels into blocks that split at non-finite points
 * unless connectGaps is set. It then fills each block that has two or more points and strokes the
 * segments over the fill. linePaint backs the line, point and fill getters, each of which resets
 * it, so drawSeries finishes with one of them before fetching the next.
 */
public abstract class LineSeries extends ChartSeries {

    /**
     * pointSize is the inner dot's diameter, and the border disc adds pointBorderWidth to it. The
     * defaults give radii 2 and 3, which leaves a ring 1 pixel wide.
     */
    float pointSize = 4;
    float pointBorderWidth = 2;
    String pointColor = "#0000FF";
    String pointBorderColor = "#00FF00";
    String lineColor = "#0000FF";
    float lineWidth = 4;
    boolean showPoints = true;
    boolean showLines = true;
    /**
     * When true, blocks of exactly two points are not stroked.
     */
    boolean skipShortSegments = false;
    public boolean connectGaps =false;
    Equation lineStyle = Equation.Solid;
    /**
     * Null leaves the line solid, because getLinePaint resets the paint before applying any dash.
     */
    float[] dashIntervals = null;

    public boolean fillArea = false;

    Paint.Cap lineCap = Paint.Cap.ROUND;

    /**
     * The fill's alpha, expected to be 0 to 255; higher bits are shifted out when it is placed in
     * the color.
     */
    public int fillAlpha = 48;

    public BoundaryMode fillMode = BoundaryMode.None;

    private Paint linePaint = new Paint();

    private Paint pointBorderPaint = new Paint();
    protected abstract List createPoints(AxisTicks xTicks);

    public void setDashIntervals(float[] dashIntervals) {
        this.dashIntervals = dashIntervals;
    }

    @Override
    protected void drawSeries(Canvas canvas, ChartSettings settings, HorizontalAxis xAxis, VerticalAxis yAxis) {

        Paint pointPaint = getPointPaint();
        Paint pointBorderPaint = getPointBorderPaint();

        List lines = createPoints(xAxis.createTicks());

        List<List<PointF>> lineBlocks = new ArrayList<List<PointF>>();

        int count = 0;

        // Each source list opens a new block, so separate lists never join, even with connectGaps.
        for (List line : (List<List<PointF>>)lines) {
            lineBlocks.add(new ArrayList<PointF>());
            for (PointF point : (List<PointF>) line) {
                float xreal = point.x;
                float yreal = point.y;

                if (Float.isInfinite(xreal) || Float.isNaN(xreal) || Float.isInfinite(yreal) || Float.isNaN(yreal)) {
                    if (!connectGaps) {
                        if (lineBlocks.get(lineBlocks.size()-1).size() > 0) {
                            lineBlocks.add(new ArrayList<PointF>());
                        }
                    }
                    continue;
                }

                float x = xreal * settings.getScale().x + settings.getOrigin().x;
                float y = settings.getOrigin().y - (yreal * settings.getScale().y);

                try {

                    if (showPoints) {
                        float left = x - (pointSize + pointBorderWidth) / 2;
                        float top = y - (pointSize + pointBorderWidth) / 2;

                        RectF bounds = new RectF(left, top, left + (pointSize + pointBorderWidth), top + (pointSize + pointBorderWidth));
                        // A marker is drawn only if it fits entirely inside the bounds. The point
                        // still joins the line, which the canvas clip trims.
                        if (settings.getBounds().contains(bounds)) {
                            canvas.drawCircle(x, y, (pointSize + pointBorderWidth) / 2, pointBorderPaint);
                            canvas.drawCircle(x, y, pointSize / 2, pointPaint);
                        }
                    }

                    lineBlocks.get(lineBlocks.size()-1).add(new PointF(x, y));
                    // Counts mapped points; when none were mapped, no line is stroked.
                    count++;

                } catch (Exception ex) {
                    // A point that fails to draw is skipped.
                }
            }
        }


        // Filling before stroking keeps the line on top of its shaded area.
        if (!fillMode.equals(BoundaryMode.None)) {
            for (List<PointF> points: (List<List<PointF>>)lineBlocks) {
                if (points.size() > 1) {
                    fillBelowCurve(canvas, points, settings);
                }
            }
        }

        Paint paint = getLinePaint();

        if (showLines) {
            if (count > 0) {
                for (List<PointF> points : (List<List<PointF>>) lineBlocks) {
                    if (points.size() > 1) {
                        if (skipShortSegments) {
                            if (points.size() > 2) {
                                canvas.drawLines(toLinePoints(points), paint);
                            }
                        } else {
                            canvas.drawLines(toLinePoints(points), paint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the polyline against the top or bottom edge of the bounds. The edge chosen for each
     * mode flips with shadeWanted. With fillMode None, nothing is drawn.
     */
    protected void fillBelowCurve(Canvas canvas, List<PointF> points, ChartSettings settings) {

        RectF bounds = settings.getBounds();
        Paint fillPaint = getFillPaint();

        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);

        for (PointF point : (List<PointF>)points) {
            path.lineTo(point.x, point.y);
        }

        // With shading wanted, LessThan closes along the bottom edge, where smaller values lie,
        // and GreaterThan closes along the top.
        if ((fillMode.equals(BoundaryMode.LessThan))&&(settings.isShadeWanted())){
            // Going to the right corner first and then the left keeps the closing edge from
            // crossing a curve that runs left to right.
            path.lineTo(bounds.right, bounds.bottom);
            path.lineTo(bounds.left, bounds.bottom);

        } else if ((fillMode.equals(BoundaryMode.GreaterThan))&&(settings.isShadeWanted())) {
            path.lineTo(bounds.right, bounds.top);
            path.lineTo(bounds.left, bounds.top);


        } else if ((fillMode.equals(BoundaryMode.GreaterThan))&&(!settings.isShadeWanted())) {
            path.lineTo(bounds.right, bounds.bottom);
            path.lineTo(bounds.left, bounds.bottom);

        } else if ((fillMode.equals(BoundaryMode.LessThan))&&(!settings.isShadeWanted())) {
            path.lineTo(bounds.right, bounds.top);
            path.lineTo(bounds.left, bounds.top);

        } else {
            return;
        }

        path.close();

        canvas.drawPath(path, fillPaint);
    }

    protected Paint getPointBorderPaint() {
        pointBorderPaint.reset();
        pointBorderPaint.setAntiAlias(true);
        pointBorderPaint.setStyle(Paint.Style.FILL);
        pointBorderPaint.setColor(SvgColorUtil.parseColor(pointBorderColor));
        return pointBorderPaint;
    }


    protected Paint getLinePaint() {
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(SvgColorUtil.parseColor(lineColor));
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeCap(lineCap);
        if (dashIntervals!=null) {
            linePaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
        }
        return linePaint;
    }

    protected Paint getPointPaint() {
        // This reuses linePaint, so the returned paint changes on the next getLinePaint or
        // getFillPaint call.
        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(SvgColorUtil.parseColor(pointColor));
        return linePaint;
    }

    protected Paint getFillPaint() {

        int color =  SvgColorUtil.parseColor(lineColor);

        // Keeps the line's RGB and replaces its alpha. Example: #0000FF parses to 0xFF0000FF, and
        // alpha 48 (0x30) makes it 0x300000FF.
        int colorFilter = (fillAlpha << 24) | (color&0x00FFFFFF);

        linePaint.reset();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(colorFilter);
        return linePaint;
    }

    public void setLineColor(String value) {
        lineColor = value;
    }

    public void setLineWidth(float value) {
        lineWidth = value;
    }

    public void setShowPoints(boolean value) {
        showPoints = value;
    }

    /**
     * Canvas.drawLines takes four floats per segment, so each inner point appears twice. For
     * example, 3 points give 2 segments and 8 floats. Callers pass at least two points, since
     * fewer would make the array size negative.
     */
    protected float[] toLinePoints(List<PointF> points) {
        float[] pts = new float[(points.size()-1)*4];
        for (int n = 0, c = 0; n < points.size()-1; n++) {
            PointF p1 = points.get(n);
            PointF p2 = points.get(n+1);

            pts[c++] = p1.x;
            pts[c++] = p1.y;
            pts[c++] = p2.x;
            pts[c++] = p2.y;
        }
        return pts;
    }
}
