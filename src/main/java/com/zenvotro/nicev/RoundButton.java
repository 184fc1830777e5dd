package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button drawn as a filled rounded rectangle (a pill by default) with an optional icon: beside
 * the text on the side setIconGravity names (Gravity.LEFT, RIGHT or TOP), or centred when the button
 * has no text. The corner radius is a fraction of the button's height.
 */
public class RoundButton extends AppCompatButton {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF bounds = new RectF();
    private int fillColor = 0xFF3F51B5;
    private float radiusRelativeSize = 0.5f;
    private Bitmap icon = null;
    private int iconGravity = Gravity.LEFT;
    private int iconPadding;

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setAllCaps(false);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        iconPadding = Math.round(8 * getResources().getDisplayMetrics().density);
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        invalidate();
    }

    public int getFillColor() {
        return fillColor;
    }

    /** The corner radius as a fraction of the height: 0.5 gives round ends, 0 square corners. */
    public void setRadiusRelativeSize(float size) {
        this.radiusRelativeSize = size;
        invalidate();
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        requestLayout();
        invalidate();
    }

    public Bitmap getIcon() {
        return icon;
    }

    /** Gravity.LEFT (the default), Gravity.RIGHT or Gravity.TOP: where the icon goes beside the text. */
    public void setIconGravity(int gravity) {
        this.iconGravity = gravity;
        requestLayout();
        invalidate();
    }

    private boolean hasText() {
        return getText() != null && getText().length() > 0;
    }

    /** The icon's size: the text height for a button with text, else most of the button. */
    private int iconSize(int width, int height) {
        if (!hasText()) {
            return Math.max(1, Math.round(Math.min(width, height) * 0.6f));
        }
        return Math.round(getTextSize() * 1.3f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (icon != null && hasText() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            int size = iconSize(getMeasuredWidth(), getMeasuredHeight());
            if (iconGravity == Gravity.TOP) {
                setMeasuredDimension(getMeasuredWidth(), resolveSize(getMeasuredHeight() + size + iconPadding, heightMeasureSpec));
            } else {
                // measured again at the wider size, so the text is centred across the icon's room too
                int width = resolveSize(getMeasuredWidth() + size + iconPadding, widthMeasureSpec);
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        bounds.set(0, 0, w, h);
        float radius = Math.min(w, h) * radiusRelativeSize;
        fillPaint.setColor(isEnabled() ? fillColor : Color.argb(Color.alpha(fillColor) / 2,
                Color.red(fillColor), Color.green(fillColor), Color.blue(fillColor)));
        canvas.drawRoundRect(bounds, radius, radius, fillPaint);

        if (icon == null) {
            super.onDraw(canvas);
            return;
        }
        int size = iconSize(w, h);
        float left, top;
        if (!hasText()) {
            left = (w - size) / 2f;
            top = (h - size) / 2f;
            drawIcon(canvas, left, top, size);
            return;
        }
        float textWidth = getPaint().measureText(getText().toString());
        canvas.save();
        if (iconGravity == Gravity.TOP) {
            left = (w - size) / 2f;
            top = (h - size - iconPadding - getLineHeight()) / 2f;
            drawIcon(canvas, left, top, size);
            canvas.translate(0, (size + iconPadding) / 2f);
        } else if (iconGravity == Gravity.RIGHT) {
            left = (w + textWidth + iconPadding - size) / 2f;
            drawIcon(canvas, left, (h - size) / 2f, size);
            canvas.translate(-(size + iconPadding) / 2f, 0);
        } else {
            left = (w - textWidth - iconPadding - size) / 2f;
            drawIcon(canvas, left, (h - size) / 2f, size);
            canvas.translate((size + iconPadding) / 2f, 0);
        }
        super.onDraw(canvas);
        canvas.restore();
    }

    private void drawIcon(Canvas canvas, float left, float top, int size) {
        canvas.drawBitmap(icon, null, new RectF(left, top, left + size, top + size), iconPaint);
    }
}
