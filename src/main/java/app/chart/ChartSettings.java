package app.chart;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import svg.SvgColorUtil;

/**
 * Shared drawing state for a chart: the pixel bounds, the origin and per-axis scale that map
 * values to pixels, text and border colors, text sizes and the shade flag. Chart passes this one
 * instance to both axes it creates and to every series it draws, so a change here reaches all of
 * them. Colors are stored as strings and parsed on every paint get. The title and tick-label
 * paints are created lazily, and only their typeface stays fixed; the border paint is reset and
 * rebuilt on each get.
 */
public class ChartSettings {
    RectF bounds;

    /**
     * origin is the pixel position of value zero, and scale is pixels per unit. LineSeries uses y
     * = origin.y − value × scale.y, so larger values sit higher. Example: origin (50,50) and scale
     * (12,24) map the value (1,1) to pixel (62,26).
     */
    PointF origin;
    PointF scale;

    String textColor ="#FFFFFF";

    String fontFamily = "Roboto";

    int tickLabelTextSize = 18;
    int titleTextSize = 18;

    private Paint tickLabelPaint = null;
    private Paint titlePaint = null;

    protected String borderColor = "#757575";
    protected int borderWidth = 2;

    protected Paint borderPaint = new Paint();

    /**
     * Swaps the edge used by LineSeries.fillBelowCurve when false.
     */
    boolean shadeWanted = true;

    public ChartSettings(RectF bounds, PointF origin, PointF scale) {
        this.bounds = bounds;
        this.origin = origin;
        this.scale = scale;
    }

    public RectF getBounds() {
        return bounds;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderColor(String value) {
        borderColor = value;
    }

    /**
     * Drops the cached paint; the size is also re-applied on every getTickLabelPaint call.
     */
    public void setTickLabelTextSize(int size) { this.tickLabelTextSize = size; tickLabelPaint = null;}

    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public void setTextColor(String value) {
        textColor = value;
    }

    public Paint getBorderPaint() {
        // Resetting first clears anything a previous user of this paint changed.
        borderPaint.reset();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(SvgColorUtil.parseColor(borderColor));
        return borderPaint;
    }

    /**
     * Created lazily with a bold typeface that stays until setTitleTextSize drops it. Size and
     * color are re-applied on each call.
     */
    public Paint getTitlePaint() {
        if (titlePaint ==null){

            titlePaint = new Paint();
            titlePaint.setAntiAlias(true);

            titlePaint.setTypeface(getBoldTypeface());
        }
        titlePaint.setTextSize(titleTextSize);

        titlePaint.setColor(SvgColorUtil.parseColor(textColor));

        return titlePaint;
    }
    public Typeface getBoldTypeface() {

        return Typeface.defaultFromStyle(Typeface.BOLD);
    }

    /**
     * Cached the same way as getTitlePaint, but with the normal typeface.
     */
    public Paint getTickLabelPaint() {

        if (tickLabelPaint ==null){

            tickLabelPaint = new Paint();
            tickLabelPaint.setAntiAlias(true);

            tickLabelPaint.setTypeface(getNormalTypeface());
        }
        tickLabelPaint.setTextSize(tickLabelTextSize);
        tickLabelPaint.setColor(SvgColorUtil.parseColor(textColor));

        return tickLabelPaint;
    }

    public Typeface getNormalTypeface() {

        return Typeface.defaultFromStyle(Typeface.NORMAL);
    }

    /**
     * Dropping the cached paint makes the next getTitlePaint build a new one.
     */
    public void setTitleTextSize(int size) { this.titleTextSize = size; titlePaint = null; }

    public PointF getOrigin() {
        return this.origin;
    }

    public void setOrigin(PointF value) {
        this.origin = value;
    }

    public PointF getScale() {
        return scale;
    }
    /**
     * Chart replaces this on each render from the axes' pixels per unit.
     */
    public void setScale(PointF value) {
        this.scale = value;
    }

    public void setShadeWanted(boolean shadeWanted) {
        this.shadeWanted = shadeWanted;
    }

    public boolean isShadeWanted() { return shadeWanted; }
}
