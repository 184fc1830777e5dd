/*
 * Builds Views that draw charts on their own Canvas when Android calls onDraw, recomputing the
 * layout from the current width and height each time. ChartView draws a pie, bars or a half-circle
 * gauge from one values array and a parallel labels array. PlotView draws every series of an
 * algebra.GraphSeries on shared scaled axes. The builder methods only choose the view kind, the
 * data and a ChartStyle. Sizes are taken in dp and multiplied by the screen density, and unusable
 * numbers (null, NaN, infinite) count as 0 in ChartView and are skipped in PlotView.
 */
package quiz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

/**
 * Draws the result charts: a pie of the values with their labels (buildChart), bars (buildBarChart)
 * and a half-circle gauge of a percentage (buildGauge). Each chart is a plain View that draws
 * itself at whatever size its parent gives it.
 */
public class ChartBuilder {
    /**
     * Colours are picked by index modulo the array length. PlotView uses this array directly,
     * while ChartView uses its style's palette.
     */
    public static int[] DEFAULT_PALETTE = new int[]{
            Color.parseColor("#3F51B5"), Color.parseColor("#FF5722"), Color.parseColor("#4CAF50"),
            Color.parseColor("#FFC107"), Color.parseColor("#9C27B0"), Color.parseColor("#00BCD4"),
            Color.parseColor("#795548"), Color.parseColor("#E91E63")};

    public enum LineStyle {Solid, Dashed, Dotted}

    private Context context;

    public ChartBuilder(Context context) {
        this.context = context;
    }

    public View buildChart(Double[] ydata, String[] xdata, String title) {
        // Uses an empty subtitle and a default ChartStyle.
        return buildChart(ydata, xdata, title, "", new ChartStyle());
    }

    public View buildChart(Double[] ydata, String[] xdata, String title, String subtitle, ChartStyle style) {
        // style must be non-null, because ChartView reads its palette, padding, text size, bold
        // flag and legend flag while drawing.
        return new ChartView(context, ChartView.PIE, ydata, xdata, title, style);
    }

    public View buildBarChart(Double[] ydata, String[] xdata, String title) {
        return new ChartView(context, ChartView.BAR, ydata, xdata, title, new ChartStyle());
    }

    /**
     * percent runs from 0 to 100; values outside are drawn at the nearest end.
     */
    public View buildGauge(double percent, String text) {
        // The percent and text travel as element 0 of one-element arrays; drawGauge reads only
        // that index.
        return new ChartView(context, ChartView.GAUGE, new Double[]{percent}, new String[]{text}, "", new ChartStyle());
    }

    /**
     * kind picks one of the three draw methods in onDraw. All data fields are final and set once
     * in the constructor.
     */
    static class ChartView extends View {
        static final int PIE = 0, BAR = 1, GAUGE = 2;
        final int kind;
        final Double[] values;
        final String[] labels;
        final String title;
        final ChartStyle style;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float density;

        ChartView(Context context, int kind, Double[] values, String[] labels, String title, ChartStyle style) {
            super(context);
            this.kind = kind;
            // Null arrays become empty ones, so the draw code can use their lengths without null
            // checks.
            this.values = values == null ? new Double[0] : values;
            this.labels = labels == null ? new String[0] : labels;
            this.title = title == null ? "" : title;
            this.style = style;
            this.density = context.getResources().getDisplayMetrics().density;
            // At least 120 dp tall, so the chart still shows when the parent gives it no fixed
            // height.
            setMinimumHeight((int) (120 * density));
        }

        private int color(int i) {
            // With 8 colours, index 8 wraps back to the first colour. An empty palette would make
            // the modulo divide by zero.
            return style.palette[i % style.palette.length];
        }

        private double value(int i) {
            Double v = values[i];
            // Null, NaN and infinite values become 0, and negatives are raised to 0 (for example
            // -5 gives 0), so slice angles and bar heights are never negative.
            return v == null || v.isNaN() || v.isInfinite() ? 0 : Math.max(0, v);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The padding is the style's padding plus a fixed 4 dp, both converted to pixels.
            float w = getWidth(), h = getHeight(), pad = style.padding * density + 4 * density;
            float text = style.textSize * density;
            paint.setTextSize(text);
            paint.setTypeface(style.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            float top = pad;
            if (title.length() > 0) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(title, pad, top + text, paint);
                // Once a title is drawn on the line starting at top, top moves down 1.5 text
                // heights so the chart body begins below it.
                top += text * 1.5f;
            }
            // Any kind other than GAUGE or BAR falls through to the pie.
            if (kind == GAUGE) drawGauge(canvas, w, h, top, pad, text);
            else if (kind == BAR) drawBars(canvas, w, h, top, pad, text);
            else drawPie(canvas, w, h, top, pad, text);
        }

        private void drawGauge(Canvas canvas, float w, float h, float top, float pad, float text) {
            // Clamps the percent to 0–100; for example 130 draws as 100, and no values draws as 0.
            double percent = Math.min(100, Math.max(0, values.length > 0 ? value(0) : 0));
            // The radius is the smaller of half the width less padding and the height left below
            // top less padding and two text lines. For w=400, h=300, top=20, pad=10, text=20 that
            // is min(190, 230) = 190.
            float r = Math.min(w / 2 - pad, h - top - pad - text * 2);
            // The box bounds the full circle. Drawing from 180 degrees with a 180-degree sweep
            // traces only the upper half, clockwise from the left end over the top.
            RectF box = new RectF(w / 2 - r, top + pad, w / 2 + r, top + pad + 2 * r);
            paint.setStyle(Paint.Style.STROKE);
            // The ring's thickness is a quarter of the radius, so it scales with the gauge.
            paint.setStrokeWidth(r / 4);
            paint.setColor(Color.LTGRAY);
            canvas.drawArc(box, 180, 180, false, paint);
            paint.setColor(color(0));
            // The coloured arc covers the share of the grey track given by the percent: 50 sweeps
            // 90 degrees.
            canvas.drawArc(box, 180, (float) (180 * percent / 100), false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(Color.BLACK);
            paint.setTextSize(text * 1.4f);
            // The label is centred horizontally, with its baseline on the circle's centre line,
            // inside the arc.
            canvas.drawText(labels.length > 0 ? labels[0] : "", w / 2, top + pad + r, paint);
            // The paint is shared across draws, so the left alignment the title and pie legend
            // assume is restored here.
            paint.setTextAlign(Paint.Align.LEFT);
        }

        private void drawBars(Canvas canvas, float w, float h, float top, float pad, float text) {
            int n = values.length;
            // With no values only the title shows.
            if (n == 0) return;
            double max = 0;
            for (int i = 0; i < n; i++) max = Math.max(max, value(i));
            // If every value is 0, max becomes 1 to avoid dividing by zero, and all bars get zero
            // height.
            if (max == 0) max = 1;
            // Leaves 1.5 text heights under the bars for their labels.
            float bottom = h - pad - text * 1.5f;
            // Each value gets an equal slot across the padded width. The bar fills the middle 70%
            // of its slot, with 15% left on each side.
            float slot = (w - 2 * pad) / n;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < n; i++) {
                float left = pad + i * slot + slot * 0.15f;
                // The tallest bar reaches top + text, leaving a line for its value text. With
                // bottom=200, top=20 and text=20 the span is 160, so a value of 5 out of a max of
                // 10 gives barTop 120.
                float barTop = bottom - (float) ((bottom - top - text) * value(i) / max);
                paint.setColor(color(i));
                canvas.drawRect(left, barTop, left + slot * 0.7f, bottom, paint);
                paint.setColor(Color.BLACK);
                // Rounds to one decimal place, so 3.14159 becomes 31.4159, then 31, then 3.1.
                canvas.drawText(String.valueOf(Math.round(value(i) * 10) / 10.0), left + slot * 0.35f, barTop - text * 0.3f, paint);
                // When labels is shorter than values, the extra bars are drawn without names.
                if (i < labels.length)
                    canvas.drawText(labels[i], left + slot * 0.35f, bottom + text * 1.2f, paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
        }

        private void drawPie(Canvas canvas, float w, float h, float top, float pad, float text) {
            int n = values.length;
            double total = 0;
            for (int i = 0; i < n; i++) total += value(i);
            // The legend reserves one row of 1.4 text heights per value that also has a label.
            float legend = style.legendVisible ? Math.min(labels.length, n) * text * 1.4f : 0;
            // The radius never drops below 1 pixel, even when the padding and legend leave no
            // room.
            float r = Math.max(1, Math.min(w - 2 * pad, h - top - pad - legend) / 2);
            RectF box = new RectF(w / 2 - r, top, w / 2 + r, top + 2 * r);
            paint.setStyle(Paint.Style.FILL);
            // When every value is 0 there are no slice angles, so a grey disc stands in and the
            // slice loop is skipped.
            if (total == 0) {
                paint.setColor(Color.LTGRAY);
                canvas.drawOval(box, paint);
            }
            // -90 degrees points to twelve o'clock, and slices follow clockwise. Values 1 and 3
            // sweep 90 and 270 degrees.
            float start = -90;
            for (int i = 0; i < n && total > 0; i++) {
                float sweep = (float) (360 * value(i) / total);
                paint.setColor(color(i));
                canvas.drawArc(box, start, sweep, true, paint);
                start += sweep;
            }
            // The legend names each slice under the pie, in the slice's colour.
            float y = top + 2 * r + text * 1.3f;
            // Stops at the shorter of values and labels, matching the height reserved for the
            // legend.
            for (int i = 0; style.legendVisible && i < n && i < labels.length; i++) {
                paint.setColor(color(i));
                // Draws a colour swatch 0.8 text heights square, with its bottom on the label's
                // baseline.
                canvas.drawRect(pad, y - text * 0.8f, pad + text * 0.8f, y, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(labels[i], pad + text * 1.2f, y, paint);
                y += text * 1.4f;
            }
        }
    }

    // Charts the math solver draws (algebra.ChartHelper, algebra.GraphSeries, A2.StatsStrings).
    public enum ChartType {Bar, Pie, Line, Point, Scatter, Area}

    /**
     * This refers to the same array object as DEFAULT_PALETTE, so changing an element through
     * either name changes both.
     */
    public static int[] pieColors = DEFAULT_PALETTE;
    /**
     * Points a plotted curve is sampled at by default.
     */
    public static int pointCount = 100;

    public View barChart(Double[] values, String[] labels, String yLabel, String title, boolean horizontal, boolean stacked) {
        // Builds the same bar ChartView as buildBarChart.
        return new ChartView(context, ChartView.BAR, values, labels, title, new ChartStyle());
    }

    public View pieChart(Double[] values, String[] labels, String yLabel, String title, ChartStyle style) {
        // Builds the same pie ChartView as the full buildChart.
        return new ChartView(context, ChartView.PIE, values, labels, title, style);
    }

    /**
     * Points at (x[i], y[i]); x null numbers the points from 1.
     */
    public View scatterChart(Double[] y, Double[] x, String yLabel) {
        algebra.GraphSeries gs = new algebra.GraphSeries();
        // y must be non-null, since its length gives the count. A null x becomes 1.0 to n.
        gs.addSeries(x == null ? indexes(y.length) : x, y, ChartType.Scatter, yLabel, new ChartStyle());
        return build(gs);
    }

    /**
     * A line through (x[i], y[i]); with x null the points are numbered and textLabels name them.
     */
    public View lineChart(Double[] y, Double[] x, String yLabel, String[] textLabels, String title, ChartStyle style) {
        algebra.GraphSeries gs = new algebra.GraphSeries();
        // title must be non-null. It names the series when not empty; otherwise yLabel does.
        gs.addSeries(x == null ? indexes(y.length) : x, y, ChartType.Line, title.length() > 0 ? title : yLabel, style);
        PlotView view = new PlotView(context, gs);
        // Names are set only when x is null. The x values are then 1 to n, and each name is drawn
        // under its own point.
        if (x == null) view.pointNames = textLabels;
        return view;
    }

    public View build(algebra.GraphSeries series) {
        return new PlotView(context, series);
    }

    private static Double[] indexes(int n) {
        Double[] x = new Double[n];
        // For n = 3 this gives 1.0, 2.0 and 3.0.
        for (int i = 0; i < n; i++) x[i] = i + 1.0;
        return x;
    }

    /**
     * Draws every series of a GraphSeries on shared axes: lines, points, or areas filled down to
     * the style's offset; dashed styles draw dashed.
     */
    static class PlotView extends View {
        /**
         * pointNames is not set by the constructor; lineChart assigns it after construction.
         */
        final algebra.GraphSeries series;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final float density;
        String[] pointNames;

        PlotView(Context context, algebra.GraphSeries series) {
            super(context);
            this.series = series;
            this.density = context.getResources().getDisplayMetrics().density;
            setMinimumHeight((int) (120 * density));
        }

        private static boolean ok(Double v) {
            return v != null && !v.isNaN() && !v.isInfinite();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The bounds start inverted, so the first usable point sets all four.
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (int s = 0; s < series.xValues.size(); s++) {
                Double[] xs = series.xValues.get(s), ys = series.yValues.get(s);
                // Pairs past the end of the shorter of the x and y arrays are ignored.
                for (int i = 0; i < Math.min(xs.length, ys.length); i++) {
                    if (!ok(xs[i]) || !ok(ys[i])) continue;
                    minX = Math.min(minX, xs[i]); maxX = Math.max(maxX, xs[i]);
                    minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]);
                }
            }
            // With no usable point the bounds stay inverted, and nothing is drawn, not even the
            // axes.
            if (minX > maxX) return;
            // A single x, or a flat y, is widened by 1 on each side to avoid dividing by zero. All
            // y = 5 plots at the middle of the range 4 to 6.
            if (maxX == minX) { minX -= 1; maxX += 1; }
            if (maxY == minY) { minY -= 1; maxY += 1; }
            float text = 10 * density, pad = 6 * density;
            // The top leaves one row of 1.5 text heights per series label, for the names drawn
            // further down.
            float left = pad * 2, right = getWidth() - pad, top = pad + text * 1.5f * series.labels.size(), bottom = getHeight() - pad * 2;
            paint.setTextSize(text);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(Color.GRAY);
            // These are the screen positions of the value 0. With y from 2 to 6, zeroY falls below
            // bottom and is clamped there, so the axis sits at the edge.
            float zeroY = (float) (bottom - (0 - minY) / (maxY - minY) * (bottom - top));
            float zeroX = (float) (left + (0 - minX) / (maxX - minX) * (right - left));
            canvas.drawLine(left, Math.max(top, Math.min(bottom, zeroY)), right, Math.max(top, Math.min(bottom, zeroY)), paint);
            canvas.drawLine(Math.max(left, Math.min(right, zeroX)), top, Math.max(left, Math.min(right, zeroX)), bottom, paint);
            for (int s = 0; s < series.xValues.size(); s++) {
                Double[] xs = series.xValues.get(s), ys = series.yValues.get(s);
                ChartStyle style = series.styles.get(s);
                ChartType type = series.seriesTypes.get(s);
                // The colour comes from the series index, cycling the palette.
                int color = DEFAULT_PALETTE[s % DEFAULT_PALETTE.length];
                paint.setColor(color);
                paint.setStrokeWidth(style.lineWidth * density / 2);
                // Any style other than Solid, whether Dashed or Dotted, gets the same 6 dp on, 4
                // dp off dash.
                paint.setPathEffect(style.lineStyle == LineStyle.Solid ? null
                        : new android.graphics.DashPathEffect(new float[]{6 * density, 4 * density}, 0));
                android.graphics.Path path = new android.graphics.Path();
                boolean started = false;
                float firstX = 0, lastX = 0;
                for (int i = 0; i < Math.min(xs.length, ys.length); i++) {
                    if (!ok(xs[i]) || !ok(ys[i])) continue;
                    float px = (float) (left + (xs[i] - minX) / (maxX - minX) * (right - left));
                    float py = (float) (bottom - (ys[i] - minY) / (maxY - minY) * (bottom - top));
                    // Dots are drawn for scatter and point series, and for a one-point array,
                    // where a path alone would show nothing.
                    if (type == ChartType.Scatter || type == ChartType.Point || xs.length == 1) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(px, py, 3 * density, paint);
                        paint.setStyle(Paint.Style.STROKE);
                    }
                    // Skipped points are not gaps: the path joins the points on either side of
                    // them.
                    if (!started) { path.moveTo(px, py); firstX = px; started = true; } else path.lineTo(px, py);
                    lastX = px;
                }
                // The path is stroked only for Line and Area series; other types show dots alone.
                if (type == ChartType.Line || type == ChartType.Area) canvas.drawPath(path, paint);
                if (type == ChartType.Area && started) {
                    // The area is filled down to the style's offset, clamped into the y range. An
                    // offset of 0 with y from 2 to 6 fills down to bottom.
                    float floor = (float) (bottom - (Math.max(minY, Math.min(maxY, style.offset)) - minY) / (maxY - minY) * (bottom - top));
                    // Dropping to the floor at the last x and returning at the first x closes the
                    // shape under the curve.
                    path.lineTo(lastX, floor);
                    path.lineTo(firstX, floor);
                    path.close();
                    paint.setStyle(Paint.Style.FILL);
                    // An alpha of 60 out of 255 keeps the fill see-through, so lines and other
                    // series show through it.
                    paint.setAlpha(60);
                    canvas.drawPath(path, paint);
                    paint.setAlpha(255);
                    paint.setStyle(Paint.Style.STROKE);
                }
                // Clears the dash and switches to fill before the label is drawn, so the dash and
                // stroke do not carry into the text.
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                // Series s is named on row s + 1, inside the space reserved at the top.
                canvas.drawText(series.labels.get(s), left, pad + text * 1.5f * (s + 1), paint);
                paint.setStyle(Paint.Style.STROKE);
            }
            // Names are drawn only under the first series' x values, in the 12 dp bottom margin
            // below the plot.
            if (pointNames != null && series.xValues.size() > 0) {
                Double[] xs = series.xValues.get(0);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.DKGRAY);
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < Math.min(xs.length, pointNames.length); i++) {
                    if (!ok(xs[i]) || pointNames[i] == null) continue;
                    float px = (float) (left + (xs[i] - minX) / (maxX - minX) * (right - left));
                    canvas.drawText(pointNames[i], px, bottom + text, paint);
                }
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }
}
