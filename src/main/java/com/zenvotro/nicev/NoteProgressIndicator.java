package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A file's icon inside a thin ring that fills with the file's completion level (0 to 1).
 */
public class NoteProgressIndicator extends View {
    private Bitmap icon = null;
    private float completionLevel = 0f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NoteProgressIndicator(Context context) {
        this(context, null);
    }

    public NoteProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(3 * density);
        fillPaint.setColor(Color.parseColor("#43A047"));
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        invalidate();
    }

    public void setCompletionLevel(float level) {
        completionLevel = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public float getCompletionLevel() {
        return completionLevel;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = trackPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        RectF box = new RectF(left, top, left + size, top + size);
        canvas.drawArc(box, 0, 360, false, trackPaint);
        canvas.drawArc(box, -90, 360 * completionLevel, false, fillPaint);
        if (icon != null) {
            float inset = size * 0.25f;
            RectF iconBox = new RectF(box.left + inset, box.top + inset, box.right - inset, box.bottom - inset);
            canvas.drawBitmap(icon, null, iconBox, null);
        }
    }
}
