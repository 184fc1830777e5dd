/*
 * An image view whose drawing is clipped to a rounded rectangle the size of the view, with the
 * corner radius taken from the styled attributes.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.attrs.StyleableAttrs;

public class RoundedImageView extends AppCompatImageView {
    protected float radius = 10;

    public RoundedImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.attrIdSet116);
        try {
            // The default of 10 is used as raw pixels, without density scaling.
            radius = array.getDimension(6, radius);
        } finally {
            array.recycle();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path roundedRect = new Path();
        RectF rectf = new RectF(0f, 0, (float) getMeasuredWidth(), (float) getMeasuredHeight());
        roundedRect.addRoundRect(rectf, radius, radius, Path.Direction.CCW);
        // Clipping before super.onDraw gives the image itself, not only a background, the rounded
        // shape.
        canvas.clipPath(roundedRect);
        super.onDraw(canvas);
    }
}
