/*
 * A RelativeLayout that paints its own background as a rounded rectangle, optionally filled and
 * outlined, beneath its children. Colors, radius and outline width come from the styled attributes
 * at construction. They can be changed later through the setters, and onDraw reads them each time
 * it runs.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import app.attrs.StyleableAttrs;

public class RoundRelativeLayout extends RelativeLayout
{
    protected float edgeRadius = 10;

    protected int fillColor = Color.TRANSPARENT;
    protected float outlineWidth = 0.f;
    protected int edgeColor = Color.DKGRAY;

    private Paint paint;

    public RoundRelativeLayout(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        readAttributes2(attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // ViewGroups skip onDraw by default; clearing this flag lets the rounded background be
        // drawn.
        setWillNotDraw(false);
    }

    private void readAttributes2(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.attrIdSet116);
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        try {
            edgeColor = array.getColor(5, edgeColor);
            fillColor = array.getColor(10, fillColor);
            // The defaults are the field values scaled by density, so with no attribute a radius
            // of 10 becomes 20 px at density 2. An attribute dimension is used in pixels as given.
            edgeRadius = array.getDimension(6, edgeRadius * dm.density);
            outlineWidth = array.getDimension(24, outlineWidth * dm.density);
        } finally {
            array.recycle();
        }
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public float getEdgeRadius() {
        return edgeRadius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path roundedRect = new Path();
        // The stroke is centered on the path, so insetting by half its width keeps it inside the
        // view. An outlineWidth of 4 on a 100x50 view gives the rect (2,2,98,48).
        float offset = outlineWidth / 2f;
        RectF rectf = new RectF(offset, offset, (float) (getWidth() - offset), (float) (getHeight() - offset));
        roundedRect.addRoundRect(rectf, edgeRadius, edgeRadius, Path.Direction.CCW);
        roundedRect.close();
        // The fill is drawn before the stroke so the outline stays on top; a transparent fill, or
        // a zero width for the stroke, skips that pass.
        if (fillColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(roundedRect, paint);
        }

        if (outlineWidth > 0 && edgeColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(edgeColor);
            paint.setStrokeWidth(outlineWidth);
            canvas.drawPath(roundedRect, paint);
        }

        // super.onDraw runs last, and the children are drawn after onDraw returns, over the
        // rounded background.
        super.onDraw(canvas);
    }

    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    /**
     * Stores the value straight into edgeRadius in pixels, with no density scaling.
     */
    public void setRadiusRelativeSize(float radiusRelativeSize) {
        this.edgeRadius = radiusRelativeSize;
    }
}
