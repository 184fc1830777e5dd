/*
 * Lays out and draws the y axis, mirroring the horizontal one with screen y growing downward:
 * horizontal grid and dash lines, labels left of the axis, and a title rotated to read upward.
 * applyTicks sets length (pixels per grid step) and scale (value per step) from an AxisTicks and
 * moves origin.y so the tick minimum sits on bounds.bottom. createTicks reads the same fields back
 * into min, max and step. The drawing loops step up and down from origin.y until both sides have
 * left the bounds. The label loop records the widest label so the title can be placed beside the
 * labels.
 */
package app.chart;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;

import app.numbers.NumberUtil;
import app.drawing.TextDrawing;

public class VerticalAxis extends AxisRenderer {
    public VerticalAxis(ChartSettings settings) {
        super(settings);
    }

    @Override
    public AxisTicks createTicks() {
        AxisTicks ticks = new AxisTicks();
        ticks.setLabel(title);

        // Value at bounds.bottom; pixels below the origin carry negative values. With origin.y
        // 500, bottom 600 and 50 pixels per unit, minY is -2.
        float minY = (settings.getOrigin().y - settings.getBounds().bottom) / this.getPixelsPerUnit();
        ticks.setMin(NumberUtil.round(minY,4));
        // Max adds the grid steps over the height times the step, as on the x axis.
        ticks.setMax(NumberUtil.round(settings.getBounds().height() / length * scale + minY,4));
        // Again now that max is set: against the default max of 6, a minimum of 6 or more was
        // refused above.
        ticks.setMin(NumberUtil.round(minY,4));
        ticks.setStep(NumberUtil.round(scale,5));

        return ticks;
    }

    @Override
    protected void drawGridAndAxisLines(Canvas canvas) {

        ChartSettings s = settings;
        PointF origin = s.getOrigin();
        RectF bounds = s.getBounds();

        PointF from = new PointF(origin.x, bounds.top);
        PointF to = new PointF(origin.x, bounds.bottom);
        Paint linePaint = getAxisPaint();
        Paint dashPaint = getDashPaint();
        Paint gridPaint = getGridPaint();
        boolean boundFlag=true;

        // dashed lines between the grid lines
        if (showDashLines) {
            // Dash lines above and below the origin at multiples of getGridSpacing, skipping
            // counter values divisible by divisions.
            float currentY = getGridSpacing();
            int counter=0;
            while (boundFlag){
                counter++;
                if(counter%divisions==0)continue;

                PointF top_left    = new PointF(bounds.left, origin.y - counter*currentY);
                PointF top_right   = new PointF(bounds.right, origin.y - counter*currentY);
                PointF bottom_left     = new PointF(bounds.left, origin.y + counter*currentY);
                PointF bottom_right  = new PointF(bounds.right, origin.y + counter*currentY);

                if (bounds.contains(top_left.x, top_left.y)) {
                    canvas.drawLine(top_left.x, top_left.y, top_right.x, top_right.y, dashPaint);
                }

                if (bounds.contains(bottom_left.x, bottom_left.y)) {
                    canvas.drawLine(bottom_left.x, bottom_left.y, bottom_right.x, bottom_right.y, dashPaint);
                }

                // Continues while the upper line is still at or below the top edge, or the lower
                // one is at or above the bottom edge.
                boundFlag = (top_left.y >= bounds.top) || (bottom_left.y <= bounds.bottom);
            }
        }

        //grid
        if(showGrid){
            boundFlag=true;
            int counter=0;
            while(boundFlag){
                counter += 1;
                // Grid lines at whole multiples of length; subtracting moves up the screen, so
                // top_left carries the positive values.
                PointF top_left    = new PointF(bounds.left, origin.y - length*counter);
                PointF top_right   = new PointF(bounds.right, origin.y - length*counter);
                PointF bottom_left     = new PointF(bounds.left, origin.y + length*counter);
                PointF bottom_right  = new PointF(bounds.right, origin.y + length*counter);

                if (bounds.contains(top_left.x, top_left.y)) {
                    canvas.drawLine(top_left.x, top_left.y, top_right.x, top_right.y, gridPaint);
                }

                if (bounds.contains(bottom_left.x, bottom_left.y)) {
                    canvas.drawLine(bottom_left.x, bottom_left.y, bottom_right.x, bottom_right.y, gridPaint);
                }

                boundFlag = (top_left.y >= bounds.top) || (bottom_left.y <= bounds.bottom);
            }
        }

        //axis
        if (bounds.contains(from.x, from.y)) {
            // Drawn only when origin.x lies within the horizontal extent of the bounds.
            canvas.drawLine(from.x, from.y, to.x, to.y, linePaint);
        }
    }

    @Override
    protected void drawLabelsAndTitle(Canvas canvas) {
        ChartSettings s = settings;
        PointF origin = s.getOrigin();
        RectF bounds = s.getBounds();

        boolean boundFlag=true;
        int counter=0;
        PointF from = new PointF(origin.x, bounds.top);
        // Each drawn label replaces labelsArea with a rectangle at that label whose width is the
        // widest label so far.
        RectF labelsArea = new RectF(from.x, from.y, from.x, from.y);

        Paint textPaint = s.getTickLabelPaint();
        Paint textPaintOther = s.getTitlePaint();
        float padding=2f*Resources.getSystem().getDisplayMetrics().density;
        PointF topPointLabel, bottomPointLabel, topPointLabelSafe, bottomPointLabelSafe;
        counter=0;
        while (boundFlag) {
            counter += 1;
            // Caps the label loop at 500 steps per side.
            if(counter>500)break;

            PointF top_left = new PointF(bounds.left, origin.y - length*counter);
            PointF bottom_left = new PointF(bounds.left, origin.y + length*counter);



            if (bounds.contains(top_left.x, top_left.y)) {
                String labels = formatValue(counter);
                Size size = TextDrawing.measure(labels, textPaint, (int) padding,0);

                // Labels are right-aligned left of the axis by stroke and padding, and the min
                // keeps them off the right edge. The max below keeps them two paddings from the
                // left edge: with the axis at x = 20, left 0, width 40, stroke 2 and padding 4, x
                // = -26 becomes 8, to the right of the axis.
                topPointLabel = new PointF(
                        Math.min(from.x - size.getWidth() - axisStrokeWidth - padding, bounds.right - size.getWidth() - axisStrokeWidth),
                        top_left.y + size.getHeight() / 2);

                topPointLabelSafe = topPointLabel;
                topPointLabelSafe=new PointF(
                        Math.max(topPointLabelSafe.x, bounds.left+padding*2),
                        topPointLabelSafe.y);


                labelsArea=new RectF(topPointLabelSafe.x, topPointLabelSafe.y,
                        topPointLabelSafe.x +Math.max(size.getWidth(),labelsArea.width()) ,
                        topPointLabelSafe.y +size.getHeight());


                canvas.drawText(labels, topPointLabelSafe.x, topPointLabelSafe.y, textPaint);
            }

            if (bounds.contains(bottom_left.x, bottom_left.y)) {
                String labels = formatValue(-counter);
                // The width is measured with a leading space that is not drawn, so labels below
                // the origin sit one space width further from the axis than those above.
                Size size = TextDrawing.measure(" "+labels, textPaint, (int) padding,0);

                bottomPointLabel = new PointF(
                        Math.min(from.x - size.getWidth() - axisStrokeWidth - padding, bounds.right - size.getWidth() - axisStrokeWidth),
                        bottom_left.y + size.getHeight() / 2);

                bottomPointLabelSafe = bottomPointLabel;
                bottomPointLabelSafe=new PointF(
                        Math.max(bottomPointLabelSafe.x, bounds.left+padding*2),
                        bottomPointLabelSafe.y);

                labelsArea=new RectF(bottomPointLabelSafe.x, bottomPointLabelSafe.y,
                        bottomPointLabelSafe.x + Math.max(size.getWidth(),labelsArea.width()),
                        bottomPointLabelSafe.y+size.getHeight());

                canvas.drawText(labels, bottomPointLabelSafe.x, bottomPointLabelSafe.y, textPaint);
            }

            boundFlag = ((top_left.y >= bounds.top)) || (bottom_left.y <= bounds.bottom) ;
        }

        // Title
        if (title != null && title.length() > 0) {
            Size size = TextDrawing.measure(title, textPaintOther);
            // Default x is left of the axis by the widest label and half the title height; after
            // rotation the title's height runs horizontally.
            float defX = origin.x - labelsArea.width() - size.getHeight() * 0.5f;
            float dop=20;
            // This y puts the rotated title's upper end 20 pixels below bounds.top, because half
            // its width lies above pointTitle.
            PointF pointTitle = new PointF(defX, bounds.top + size.getWidth()/2+dop);
            //если выходит влево (на левый бар)
            if ((pointTitle.x - size.getHeight()) < bounds.left) {
                // Moved right of whichever is further right, the axis or the last label's right
                // edge, by 1.2 title heights.
                float minX = Math.max(from.x,labelsArea.right) + size.getHeight() * 1.2f;
                pointTitle=new PointF(minX, pointTitle.y);
            //если левый бар больше чем правая сторона видимости графика
            } else if ((pointTitle.x + size.getHeight() / 2) > bounds.right) {
                // Pinned 1.5 title heights in from the right edge.
                pointTitle=new PointF(bounds.right - size.getHeight() * 1.5f, pointTitle.y);
            }

            // the text is centered on pointTitle and rotated around it
            PointF textStart = new PointF(pointTitle.x - size.getWidth()/2, pointTitle.y - size.getHeight()/2);

            // The rotation is applied between save and restore, so it affects only the title draw
            // call.
            Matrix m = new Matrix();
            m.postRotate(-90, pointTitle.x, pointTitle.y);
            canvas.save();
            canvas.concat(m);

            // Title
            canvas.drawText(title, textStart.x, textStart.y, textPaintOther);
            canvas.restore();
        }
    }

    @Override
    public void applyTicks(AxisTicks ticks) {
        title = ticks.getLabel();
        // Pixels per grid step come from spreading the tick count over the height.
        length = settings.getBounds().height() / ticks.getTickCountFloat();
        scale = ticks.getStep();

        // calculate bottom coordinate from min value
        float y = settings.getBounds().bottom + ticks.getMin() * this.getPixelsPerUnit();

        // Only origin.y changes: bottom 600, min -2 and 50 pixels per unit give 600 + (-2)(50) =
        // 500, which puts value zero 100 pixels above the bottom edge.
        settings.setOrigin(new PointF(settings.getOrigin().x, y));
    }
}
