/*
 * Lays out and draws the x axis: vertical grid and dash lines, tick labels along the axis, a zero
 * label and the title. Three values tie pixels to values: length is the pixel spacing of grid
 * lines, scale is the value step between them, and the settings origin is the pixel where value
 * zero lies. applyTicks derives length and scale from an AxisTicks and moves origin.x, while
 * createTicks reads the same fields back into min, max and step. The drawing loops step outward
 * from origin.x on both sides until both sides have left the bounds.
 */
package app.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import app.numbers.NumberUtil;
import app.drawing.TextDrawing;

public class HorizontalAxis extends AxisRenderer {

    public HorizontalAxis(ChartSettings settings) {
        super(settings);
    }

    @Override
    public AxisTicks createTicks() {
        AxisTicks ticks = new AxisTicks();
        ticks.setLabel(title);
        // The step is the current value per grid line, rounded by NumberUtil.round with 5.
        ticks.setStep(NumberUtil.round(scale, 5));

        float scaleX = settings.getBounds().width() / length;
        int ticksCount = (int) Math.floor(scaleX);

        // Value at pixel x = 0, since the origin lies origin.x pixels to its right.
        float minX = -settings.getOrigin().x / this.getPixelsPerUnit();
        ticks.setMin(NumberUtil.round(minX, 4));
        // Max adds the number of grid steps across the width times the step: width 600, length
        // 100, scale 0.5 and min -2 give 6*0.5 - 2 = 1.
        ticks.setMax(NumberUtil.round(settings.getBounds().width() / length * scale + minX, 4));
        // Again now that max is set: against the default max of 6, a minimum of 6 or more was
        // refused above.
        ticks.setMin(NumberUtil.round(minX, 4));

        return ticks;
    }

    @Override
    protected void drawGridAndAxisLines(Canvas canvas) {

        ChartSettings s = settings;
        PointF origin = s.getOrigin();
        RectF bounds = s.getBounds();
        PointF from = new PointF(bounds.left, origin.y);
        PointF to = new PointF(bounds.right, origin.y);

        Paint linePaint = getAxisPaint();
        Paint dashPaint = getDashPaint();
        Paint gridPaint = getGridPaint();
        boolean boundFlag = true;

        // dashed lines between the grid lines
        if (showDashLines) {
            // Dash lines sit at multiples of getGridSpacing on both sides of the origin; counter
            // values divisible by divisions are skipped.
            float currentX = getGridSpacing();
            int counter = 0;
            while (boundFlag) {
                counter += 1;
                if (counter % divisions == 0) continue;
                PointF top = new PointF(origin.x + currentX * counter, bounds.top);
                PointF bottom = new PointF(origin.x + currentX * counter, bounds.bottom);
                PointF ntop = new PointF(origin.x - currentX * counter, bounds.top);
                PointF nbottom = new PointF(origin.x - currentX * counter, bounds.bottom);

                // A line is drawn only when its top end falls inside the bounds, but the loop goes
                // on while either side has not passed its edge, so an origin outside the bounds
                // still reaches the visible lines.
                if (bounds.contains(top.x, top.y)) {
                    canvas.drawLine(top.x, top.y, bottom.x, bottom.y, dashPaint);
                }

                if (bounds.contains(ntop.x, ntop.y)) {
                    canvas.drawLine(ntop.x, ntop.y, nbottom.x, nbottom.y, dashPaint);
                }

                boundFlag = (top.x <= bounds.right) || (ntop.x >= bounds.left);
            }
        }

        // grid
        if(showGrid){
            boundFlag = true;
            int counter = 0;
            while (boundFlag) {
                counter += 1;

                // Grid lines sit at each whole multiple of length right and left of the origin;
                // the origin itself is left to the axis line of the other axis.
                PointF top = new PointF(origin.x + length * counter, bounds.top);
                PointF bottom = new PointF(origin.x + length * counter, bounds.bottom);

                PointF ntop = new PointF(origin.x - length * counter, bounds.top);
                PointF nbottom = new PointF(origin.x - length * counter, bounds.bottom);

                if (bounds.contains(top.x, top.y)) {
                    canvas.drawLine(top.x, top.y, bottom.x, bottom.y, gridPaint);
                }

                if (bounds.contains(ntop.x, ntop.y)) {
                    canvas.drawLine(ntop.x, ntop.y, nbottom.x, nbottom.y, gridPaint);
                }

                boundFlag = (top.x <= bounds.right) || (ntop.x >= bounds.left);
            }
        }

        // axis
        if (bounds.contains(from.x, from.y)) {
            // Drawn only when origin.y lies within the vertical extent of the bounds;
            // RectF.contains excludes the bottom edge.
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
    }

    @Override
    protected void drawLabelsAndTitle(Canvas canvas) {
        ChartSettings s = settings;
        PointF origin = s.getOrigin();
        RectF bounds = s.getBounds();
        NumberUtil.round(scale, 5);
        PointF from = new PointF(bounds.left, origin.y);
        boolean boundFlag=true;
        int counter=0;
        Paint textPaint = s.getTickLabelPaint();
        Paint textPaintOther = s.getTitlePaint();
        PointF last = from;
        // Two density-independent pixels, scaled by the system display density.
        float padding=2f*Resources.getSystem().getDisplayMetrics().density;
        PointF bottom=new PointF();
        counter = 0;
        while (boundFlag) {
            counter += 1;
            // Caps the label loop at 500 steps per side.
            if(counter>500)break;

            PointF top = new PointF(origin.x + length * counter, bounds.top);
            bottom = new PointF(origin.x - length * counter, bounds.top);

            if (bounds.contains(top.x, top.y)) {

                // Labels come from formatValue with the signed step count.
                String labels = formatValue(counter);
                Size size = TextDrawing.measure(labels, textPaint);
                PointF pointLabel = new PointF(
                        top.x-size.getWidth()/2,
                        from.y + axisStrokeWidth + size.getHeight() + padding);

                // The label goes below the axis and is then clamped inside the bounds vertically:
                // with top 0, bottom 800, axis at 900, height 20, stroke 2 and padding 4, the
                // wanted 926 becomes min(926, 780) = 780, and the max with 20 keeps 780.
                PointF pointLabelSafe = new PointF(
                        pointLabel.x,
                        Math.min(pointLabel.y, bounds.bottom - size.getHeight()) );
                pointLabelSafe = new PointF(
                        pointLabelSafe.x,
                        Math.max(pointLabelSafe.y, bounds.top + size.getHeight()) );

                // last remembers the most recently drawn label so the title can move above the
                // labels.
                last = pointLabelSafe;
                canvas.drawText(labels, pointLabelSafe.x, pointLabelSafe.y, textPaint);
            }

            if (bounds.contains(bottom.x, bottom.y)) {

                // Labels left of the origin use the same placement with a negative count.
                String labels = formatValue(-counter);
                Size size = TextDrawing.measure(labels, textPaint);
                PointF pointLabel = new PointF(
                        bottom.x-size.getWidth()/2,
                        from.y + axisStrokeWidth + size.getHeight() + padding);

                PointF pointLabelSafe = new PointF(
                        pointLabel.x,
                        Math.min(pointLabel.y, bounds.bottom - size.getHeight()) );
                pointLabelSafe = new PointF(
                        pointLabelSafe.x,
                        Math.max(pointLabelSafe.y, bounds.top + size.getHeight()) );

                last = pointLabelSafe;
                canvas.drawText(labels, pointLabelSafe.x, pointLabelSafe.y, textPaint);
            }

            boundFlag = (top.x <= bounds.right) || (bottom.x >= bounds.left);
        }



        {
            //zero
            Size size = TextDrawing.measure("0", textPaint);
            // Drawn even when origin.x is outside the bounds. It sits left of origin.x by its own
            // width, the stroke and 2 pixels to clear the vertical axis, and gets the same
            // vertical clamp as the other labels.
            PointF pointLabel = new PointF(
                    origin.x-size.getWidth()-axisStrokeWidth-2,
                    origin.y + axisStrokeWidth + size.getHeight() + padding);

            PointF pointLabelSafe = new PointF(
                    pointLabel.x,
                    Math.min(pointLabel.y, bounds.bottom - size.getHeight()) );
            pointLabelSafe = new PointF(
                    pointLabelSafe.x,
                    Math.max(pointLabelSafe.y, bounds.top + size.getHeight()) );


            canvas.drawText("0", pointLabelSafe.x, pointLabelSafe.y, textPaint);
        }


        // title
        if (title != null && title.length() > 0) {
            Size size = TextDrawing.measure(title, textPaintOther);
            // Default title spot: right-aligned 20 pixels from the right edge, 2.2 title heights
            // below the axis.
            PointF pointTitle = new PointF(bounds.right - size.getWidth() - 20, origin.y + size.getHeight() * 2.2f);
            float status = pointTitle.y + size.getHeight() - bounds.bottom;
            // If its lower edge would pass bounds.bottom, the title goes one title height above
            // the higher of the axis and the last label. Otherwise it is only pushed down when it
            // would rise above bounds.top.
            if (status > 0) {
                float minY = Math.min(from.y,last.y)-size.getHeight();
                pointTitle=new PointF(pointTitle.x, minY);
            } else if ((pointTitle.y - size.getHeight()) < bounds.top) {
                pointTitle=new PointF(pointTitle.x, bounds.top + size.getHeight());
            }

            // title
            canvas.drawText(title, pointTitle.x, pointTitle.y, textPaintOther);
        }
    }



    @Override
    public void applyTicks(AxisTicks ticks) {
        title = ticks.getLabel();
        // Pixels per grid step spread the tick count over the full width; scale becomes the value
        // per step.
        length = settings.getBounds().width() / ticks.getTickCountFloat();
        scale = ticks.getStep();

        // calculate left coordinate from min value
        float x = -ticks.getMin() * this.getPixelsPerUnit();

        // Only origin.x changes, and value min lands at pixel x = 0: min -2 with 50 pixels per
        // unit puts value zero at x = 100.
        settings.setOrigin(new PointF(x, settings.getOrigin().y));
    }
}
