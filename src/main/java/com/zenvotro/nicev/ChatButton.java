/*
 * A text view that paints its own background. onDraw fills a circle in the pressed or unpressed
 * colour, sizes the icon and draws it above centre, then lets the superclass draw the label, which
 * the bottom gravity keeps under the icon.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A round floating button with an icon over a short label; the fill darkens to the focus colour
 * while pressed.
 */
public class ChatButton extends AppCompatTextView {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int focusColor = Color.parseColor("#0D47A1");
    private int unfocusColor = Color.parseColor("#1E88E5");
    private Drawable icon = null;

    public ChatButton(Context context) {
        this(context, null);
    }

    public ChatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setTextColor(Color.WHITE);
        setClickable(true);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
        invalidate();
    }

    public void setFocusColor(int color) {
        focusColor = color;
        invalidate();
    }

    public void setUnfocusColor(int color) {
        unfocusColor = color;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on press changes, since the fill colour is read from isPressed only inside
        // onDraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        fillPaint.setColor(isPressed() ? focusColor : unfocusColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, fillPaint);
        if (icon != null) {
            // The icon is a square 40% of the circle's diameter, with its top 0.8 sides above
            // centre: for a 100 px circle, a 40 px icon spans from 32 px above to 8 px below
            // centre.
            int side = (int) (size * 0.4f);
            int left = (getWidth() - side) / 2;
            int top = (int) (getHeight() / 2f - side * 0.8f);
            icon.setBounds(left, top, left + side, top + side);
            icon.draw(canvas);
        }
        // Called last so the label is drawn over the circle instead of being hidden by it.
        super.onDraw(canvas);
    }
}
