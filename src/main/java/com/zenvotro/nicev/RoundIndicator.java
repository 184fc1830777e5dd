package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the top to a completion level between 0 and 1, with a text in its
 * middle (a percentage or a time).
 */
public class RoundIndicator extends View {
    private float completionLevel = 0f;
    private String text = "";
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundIndicator(Context context) {
        this(context, null);
    }

    public RoundIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(6 * density);
        trackPaint.setColor(Color.parseColor("#E0E0E0"));
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(6 * density);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setColor(Color.parseColor("#1E88E5"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(14 * density);
    }

    /**
     * Levels outside 0..1 are clamped.
     */
    public void setCompletionLevel(float level) {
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

    /**
     * Sets the ring's stroke width (in pixels) and its fill colour.
     */
    protected void setRing(float width, int fillColor) {
        trackPaint.setStrokeWidth(width);
        fillPaint.setStrokeWidth(width);
        fillPaint.setColor(fillColor);
    }

    /**
     * The square the ring is drawn in, centred in the view.
     */
    protected RectF ringBox() {
        float size = Math.min(getWidth(), getHeight()) - trackPaint.getStrokeWidth();
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        return new RectF(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF box = ringBox();
        canvas.drawArc(box, 0, 360, false, trackPaint);
        canvas.drawArc(box, -90, 360 * completionLevel, false, fillPaint);
        float y = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, box.centerX(), y, textPaint);
    }
}
