/*
 * A text view drawn as a toggle switch: a pill-shaped track colored by state, a round thumb at the
 * left when off and at the right when on, and the matching label centered on top. The checked flag
 * is its only state. Touches, clicks and setChecked all change it, redraw, and report to the
 * optional listener.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class SwitchButton extends AppCompatTextView {
    private boolean checked = false;
    private int offBackColor = Color.parseColor("#455A64");
    private int onBackColor = Color.parseColor("#E64A19");
    private int nobColor = Color.parseColor("#CFD8DC");

    private String onText = "On";
    private String offText = "Off";

    // Paint objects for drawing
    private Paint trackPaint;
    private Paint textPaint;

    private Paint thumbPaint;

    private OnCheckedChangeListener checkedChangeListener;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // The text size is in raw pixels, not scaled by density.
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // onTouchEvent toggles on ACTION_DOWN by itself, so this listener toggles only when
        // performClick is called by other means.
        setOnClickListener(this::onTrackClicked);
    }

    private void onTrackClicked(View v) {
        toggle();
    }

    private void toggle() {
        // Toggle the checked state
        checked = !checked;
        // Invalidate to trigger onDraw for redrawing
        invalidate();
        // Notify the listener, if set
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(this, checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The TextView's own content is drawn first, so the track, thumb and label paint over it.
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A corner radius of half the height makes both track ends semicircles.
        int radius = height / 2;

        // Draw track
        trackPaint.setColor(checked ? onBackColor : offBackColor);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, trackPaint);

        // Draw thumb
        thumbPaint.setColor(nobColor);
        int thumbSize = height - 6; // 3px padding from top and bottom


        // For a 160x60 view thumbSize is 54, so on gives the rect (103,3,157,57) and off gives
        // (3,3,57,57), each 3 px from the track edge.
        int thumbX = checked ? width - thumbSize - 3 : 3; // 3px padding from left and right
        RectF thumbRect = new RectF(thumbX, 3, thumbX + thumbSize, height - 3);
        canvas.drawRoundRect(thumbRect, thumbSize / 2, thumbSize / 2, thumbPaint);

        // Draw text
        String text = checked ? onText : offText;
        float textX = width / 2f;
        // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
        // down until the glyphs are centered on height/2.
        float textY = height / 2f - ((textPaint.descent() + textPaint.ascent()) / 2);
        canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // toggle as soon as the finger touches the screen
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            toggle();
            // Because super is not called here, the down event never reaches the TextView's own
            // touch handling.
            return true; // Consume the event
        }
        return super.onTouchEvent(event);
    }

    public void setChecked(boolean isChecked) {
        // The listener is notified even when isChecked equals the current state.
        checked = isChecked;
        invalidate(); // Redraw the view
        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(this, checked);
    }

    public void setNobColor(int nobColor) {
        this.nobColor = nobColor;
        invalidate();
    }

    public void setOffBackColor(int offBackColor) {
        this.offBackColor = offBackColor;
        invalidate();
    }

    public void setOffText(String offText) {
        this.offText = offText;
        invalidate();
    }

    public void setOnBackColor(int onBackColor) {
        this.onBackColor = onBackColor;
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnText(String onText) {
        this.onText = onText;
        invalidate();
    }

    // A method to get the current state of the switch
    public boolean isChecked() {
        return checked;
    }

    // Interface for the checkedChangeListener
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }
}
