/*
 * Extends RoundIndicator by drawing a bitmap icon on top of whatever the parent draws, centred
 * inside the parent's ring box.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A file's icon inside a thin ring that fills with the file's completion level (0 to 1).
 */
public class NoteProgressIndicator extends RoundIndicator {
    private Bitmap icon = null;

    public NoteProgressIndicator(Context context) {
        this(context, null);
    }

    public NoteProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ring 3 dp wide in pixels with a fixed colour, handed to the parent's setRing.
        setRing(3 * getResources().getDisplayMetrics().density, Color.parseColor("#43A047"));
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        // Redraws so that the new icon shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (icon != null) {
            RectF box = ringBox();
            // A quarter of the width is cut from each side, so an 80 px box gives a 20 px inset
            // and a 40 px icon.
            float inset = box.width() * 0.25f;
            RectF iconBox = new RectF(box.left + inset, box.top + inset, box.right - inset, box.bottom - inset);
            canvas.drawBitmap(icon, null, iconBox, null);
        }
    }
}
