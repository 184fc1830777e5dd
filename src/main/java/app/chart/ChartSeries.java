package app.chart;

import android.graphics.Canvas;

/**
 * Base for anything Chart draws inside its clipped bounds; draw forwards to the subclass with the
 * shared settings and both axes.
 */
public abstract class ChartSeries {

    public String label = "";

    public void draw(Canvas canvas, ChartSettings settings, HorizontalAxis xAxis, VerticalAxis yAxis) {
        drawSeries(canvas, settings, xAxis, yAxis);
    }

    protected abstract void drawSeries(Canvas canvas, ChartSettings settings, HorizontalAxis xAxis, VerticalAxis yAxis);
}
