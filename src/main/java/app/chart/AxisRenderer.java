/*
 * Base for rendering one chart axis. It keeps the axis's pixel length, division count, value
 * scale, colors, stroke widths and visibility flags, and subclasses supply the actual drawing and
 * tick handling. Chart calls drawLines on both axes and then drawLabels on both, and each of these
 * forwards to the matching abstract method. The three paints are built on first use and reused
 * after that. Their color is parsed again on every get, so the color setters take effect on the
 * next draw without rebuilding a paint.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import util.Screen;
import svg.SvgColorUtil;
import app.numbers.NumberUtil;

public abstract class AxisRenderer {

    /**
     * These widths are multiplied by Screen.density() once, when the renderer is built. A paint
     * copies its width only when it is first created, so later changes here don't reach an
     * existing paint.
     */
    protected float axisStrokeWidth = Screen.density() *1.2f;
    protected float gridStrokeWidth = Screen.density() * 0.4f;
    protected float dashStrokeWidth = Screen.density() * 0.2f;

    protected String axisColor = "#FFFFFF";
    protected String gridColor = "gray";

    protected String dashColor = "#616161";

    /**
     * Pixel length of the axis. With the defaults, getPixelsPerUnit gives 120 / 10 = 12 pixels per
     * unit and getGridSpacing gives 120 / 5 = 24 pixels between grid lines.
     */
    protected float length = 120.0f;

    protected int divisions = 5;

    protected boolean showAxis = true;

    protected boolean showGrid = true;

    /** The dashed minor lines between the grid lines. */
    protected boolean showDashLines = true;


    /**
     * Value span covered by length; formatValue also derives its step size from it.
     */
    protected float scale = 10.0f;

    protected String title = "";


    protected ChartSettings settings;

    protected Paint axisPaint = null;
    protected Paint gridPaint = null;
    protected Paint dashPaint = null;

    public AxisRenderer(ChartSettings settings) {
        this.settings = settings;
    }

    public void setAxisColor(String value) {
        axisColor = value;
    }

    protected abstract void drawGridAndAxisLines(Canvas canvas);

    protected abstract void drawLabelsAndTitle(Canvas canvas);

    public abstract void applyTicks(AxisTicks ticks);

    public void drawLines(Canvas canvas) {
        drawGridAndAxisLines(canvas);
    }

    public void drawLabels(Canvas canvas) {
        drawLabelsAndTitle(canvas);
    }

    public abstract AxisTicks createTicks();

    /**
     * Label for tick index step: the index times the step size NumberUtil derives from scale. The
     * 5 passed here is fixed, so the divisions field does not change label values.
     */
    public String formatValue(int step) {
        return NumberUtil.format((step) * NumberUtil.getStepSize(scale, 5));
    }

    protected Paint getAxisPaint() {
        if (axisPaint==null) {
            axisPaint = new Paint();
            axisPaint.setStyle(Paint.Style.STROKE);
            axisPaint.setStrokeWidth(axisStrokeWidth);
        }
        axisPaint.setColor(SvgColorUtil.parseColor(axisColor));

        return axisPaint;
    }


    protected Paint getGridPaint() {
        if (gridPaint==null) {
            gridPaint = new Paint();
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setStrokeWidth(gridStrokeWidth);
        }
        gridPaint.setColor(SvgColorUtil.parseColor(gridColor));
        return gridPaint;
    }

    protected float getGridSpacing() {
        return length / divisions;
    }

    protected Paint getDashPaint() {
        if (dashPaint ==null) {
            dashPaint = new Paint();
            dashPaint.setStyle(Paint.Style.STROKE);
            dashPaint.setStrokeWidth(dashStrokeWidth);
            // Intervals of 1 on and 1 off give a fine dotted stroke.
            dashPaint.setPathEffect(new DashPathEffect(new float[]{1, 1}, 0));
        }
        dashPaint.setColor(SvgColorUtil.parseColor(dashColor));
        return dashPaint;
    }

    public float getPixelsPerUnit() {
        return length / scale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        title = value;
    }


    public void setGridColor(String value) {
        gridColor = value;
    }

    public void setShowGrid(boolean value) {
        showGrid = value;
    }

    public boolean isShowGrid() { return showGrid; }

    public void setShowDashLines(boolean value) {
        showDashLines = value;
    }

    public boolean isShowDashLines() { return showDashLines; }

    public void setDashColor(String value) {
        dashColor = value;
    }

    public void setShowAxis(boolean value) {
        showAxis = value;
    }

    public boolean isShowAxis() { return showAxis; }

    /**
     * The subclass's ticks are resized by zoomRate, with maxTicks as the count above which their
     * step doubles, and then written back through applyTicks.
     */
    public void zoom(float zoomRate, int maxTicks) {
        AxisTicks ticks = createTicks();
        ticks.zoom(zoomRate, maxTicks);
        applyTicks(ticks);
    }
}
