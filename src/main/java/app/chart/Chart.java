/*
 * Owns a chart's settings, its two axes, its series list and a description, and renders them into
 * a Bitmap. renderBitmap copies the bounds and each axis's pixels per unit into the shared
 * settings before anything is drawn. It then paints the background, the border, both axes' lines
 * and labels, the series clipped to the bounds, and finally the description near the top.
 * applyTheme pushes one color scheme into the settings and both axes.
 */
package app.chart;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Size;

import svg.SvgColorUtil;
import app.drawing.TextDrawing;

import java.util.ArrayList;
import java.util.List;

public class Chart {

    ChartSettings settings;

    HorizontalAxis xAxis;
    VerticalAxis yAxis;

    private int backgroundColor =  SvgColorUtil.parseColor("#2b2b2b");

    /**
     * getSeries returns this live list, so callers add series to it directly. Series draw in list
     * order, so later ones paint over earlier ones.
     */
    List series = new ArrayList<ChartSeries>();

    String description = "";

    public Chart() {

        series = new ArrayList<>();

        // Each render overwrites these bounds and this scale; the origin (50,50) stays until
        // setOrigin is called.
        settings = new ChartSettings(new RectF(0,0,100,100), new PointF(50,50), new PointF(1,1));

        xAxis = new HorizontalAxis(settings);
        yAxis = new VerticalAxis(settings);
    }

    public int getBackgroundColor() { return backgroundColor; }

    public List getSeries() {
        return series;
    }

    /**
     * When lightTheme is true, the background becomes the light shade and the other colors are
     * inverted. The text color starts as -1, which is opaque white as an ARGB int.
     */
    public void applyTheme(boolean lightTheme) {

        int backgroundColor = SvgColorUtil.parseColor("#404040");
        int borderColor = SvgColorUtil.parseColor("#b3b3b3");
        int dashColor = SvgColorUtil.parseColor("#b6b6b6");
        int axisColor = SvgColorUtil.parseColor("#c3c3c3");

        int textColor = -1;

        if (lightTheme) {
            backgroundColor = SvgColorUtil.parseColor("#F5F5F5");
            textColor = SvgColorUtil.invertColor(textColor);
            borderColor = SvgColorUtil.invertColor(borderColor);
            dashColor = SvgColorUtil.invertColor(dashColor);
            axisColor = SvgColorUtil.invertColor(axisColor);
        }

        // The local variable shadows the field, so this.backgroundColor is needed here.
        this.backgroundColor = backgroundColor;

        settings.setBorderColor(SvgColorUtil.toColorString(borderColor));
        settings.setTextColor(SvgColorUtil.toColorString(textColor));


        xAxis.setGridColor(SvgColorUtil.toColorString(borderColor));
        xAxis.setDashColor(SvgColorUtil.toColorString(dashColor));
        xAxis.setAxisColor(SvgColorUtil.toColorString(axisColor));

        yAxis.setGridColor(SvgColorUtil.toColorString(borderColor));
        yAxis.setDashColor(SvgColorUtil.toColorString(dashColor));
        yAxis.setAxisColor(SvgColorUtil.toColorString(axisColor));
    }

    public ChartSettings getSettings() {
        return settings;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap render(RectF bounds, int viewWidth, int viewHeight) {
        return renderBitmap(bounds, viewWidth, viewHeight, 1.0f);
    }

    public Bitmap renderBitmap(RectF bounds, int viewWidth, int viewHeight, float scale) {


        // The casts truncate fractions, so a left edge of 10.7 becomes 10.
        int x = (int)bounds.left;
        int y = (int)bounds.top;
        // The chart keeps the bounds' size, so it shows the same range; scale enlarges the canvas.
        int width = (int)bounds.width();
        int height = (int)bounds.height();

        settings.setBounds(new RectF(x, y, x + width, y + height));

        // LineSeries maps values to pixels with this scale; each axis contributes its length over
        // its value span.
        settings.setScale(new PointF(xAxis.getPixelsPerUnit(), yAxis.getPixelsPerUnit()));

        // Example: bounds of 400×300 with scale 2 need an 800×600 view to fill the bitmap exactly.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);


        canvas.drawColor(backgroundColor);

        // The stroke is centred on the rectangle, so the rectangle is inset by half the border
        // width (1 pixel by default) to keep the whole line inside the bounds.
        float boundsH = settings.getBorderWidth() / 2.0f;

        Paint borderPainter = settings.getBorderPaint();

        canvas.drawRect(x + boundsH, y + boundsH, x + width - boundsH, y + height - boundsH, borderPainter);

        // The axes' lines, grid and labels are drawn first, so the series appear over them.
        xAxis.drawLines(canvas);
        yAxis.drawLines(canvas);
        xAxis.drawLabels(canvas);
        yAxis.drawLabels(canvas);

        // The clip applies only to the series and is undone before the description is drawn.
        canvas.save();

        canvas.clipRect(settings.getBounds(), Region.Op.INTERSECT);

        // Iterating a copy means a change to the list during drawing affects only the next render.
        for (ChartSeries s : new ArrayList<>((List<ChartSeries>) series) ) {
            s.draw(canvas, settings, xAxis, yAxis);
        }

        canvas.restore();


        if (!android.text.TextUtils.isEmpty(description)) {

            Paint titlePaint = settings.getTitlePaint();

            Size sz = TextDrawing.measureText(description, titlePaint);

            // The description is centred over the chart width measured from x = 0, with its
            // baseline at twice the text height. Example: width 400 and text 100 wide put it at x
            // 150.
            PointF p = new PointF(   (width - sz.getWidth()) / 2.0f, (sz.getHeight()) * 2);
            canvas.drawText(description, p.x, p.y, titlePaint);

        }

        return bitmap;
    }

    public HorizontalAxis getXAxis() {
        return xAxis;
    }

    public VerticalAxis getYAxis() {
        return yAxis;
    }
}
