/*
 * Holds a clamped level and a label, and each setter invalidates so onDraw repaints. The paint is
 * a full-width grey track, then a fill whose width is the level times the view width, then the
 * label right-aligned half a height in from the right edge.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded bar filled from the left to a completion level (0 to 1) with a text at its end, such
 * as the time left in a test. Under a quarter the fill turns red.
 */
public class BulbProgressBar extends View {
    private float completionLevel = 1f;
    private String text = "";
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BulbProgressBar(Context context) {
        this(context, null);
    }

    public BulbProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setCompletionLevel(float level) {
        // Math.min and Math.max pass NaN through, so it is mapped to 0 first; 1.7 and -0.2 clamp
        // to 1 and 0.
        completionLevel = Float.isNaN(level) ? 0f : Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public float getCompletionLevel() {
        return completionLevel;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight();
        // A corner radius of half the height makes both ends fully round.
        float radius = height / 2f;
        RectF track = new RectF(0, 0, getWidth(), height);
        canvas.drawRoundRect(track, radius, radius, trackPaint);
        // The colour is chosen on every draw: 0.2 draws red, while 0.25 and above draws green.
        fillPaint.setColor(completionLevel < 0.25f ? Color.parseColor("#E53935") : Color.parseColor("#43A047"));
        canvas.drawRoundRect(new RectF(0, 0, getWidth() * completionLevel, height), radius, radius, fillPaint);
        // Moves the baseline by the midpoint of ascent and descent so the text sits vertically
        // centred on the bar.
        float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, getWidth() - radius, y, textPaint);
    }
}
