/*
 * Draws centered text with a horizontal rule on each side, or one full-width rule when there is no
 * text. onDraw does not call the superclass, so only what drawLinedText paints appears, using a
 * private TextPaint synced from the view's color, size and typeface on each draw.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.attrs.StyleableAttrs;

/**
 * 带左右2边横线的文本
 * */
public class LineTextView extends AppCompatTextView {

    private TextPaint textPaint;

    /** 线宽 */
    private int lineWidth = 4;

    public LineTextView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // lineWidth is read from index 19 of attrIdSet116 as an integer in pixels, keeping 4 when
        // it is absent.
        readAttributes(attrs);
        initPaint();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray a =  this.getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.attrIdSet116);
        try {
            lineWidth = a.getInteger(19, lineWidth);
        } finally {
            a.recycle();
        }
    }

    /** 画横线和文字 */
    private void drawLinedText(Canvas canvas) {
        // 初始化文本画笔
        textPaint.setColor(getCurrentTextColor());
        // Copying the view's style on every draw lets setTextColor, setTextSize and setTypeface
        // take effect without extra hooks.
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        textPaint.setStrokeWidth(lineWidth);
        textPaint.setStyle(Paint.Style.STROKE);


        float w, h;
        float centerX, centerY;

        w = getMeasuredWidth();
        h = getMeasuredHeight();
        // For null or empty text, a single rule is drawn across the full width at mid-height.
        if (null == getText() ||
                ("" + getText()).length() == 0) {

            // 文本为空，画线至2边
            canvas.drawLine(0, h / 2f,
                    w, h / 2f, textPaint);
            return;
        }

        // 文字范围
        String text = "" + getText();
        Rect rcText = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rcText);
        // Gives the top-left of a text-sized box centered in the view: for w=400 and a text width
        // of 100 the box spans 150..250, so the rules run 0..138 and 262..400, 12 px clear of the
        // text.
        centerX = (w - rcText.width()) / 2f;
        centerY = (h - rcText.height()) / 2f;

        RectF rect = new RectF(centerX, centerY, centerX + rcText.width(), centerY + rcText.height());
        // 文字左横线
        RectF lRect = new RectF(0, h / 2f + lineWidth / 2f, rect.left - 12, h / 2f + lineWidth / 2f);
        // 文字右横线
        RectF rRect = new RectF(rect.right + 12, h / 2f + lineWidth / 2f, w, h / 2f + lineWidth / 2f);

        // 2侧画线
        canvas.drawLine(lRect.left, lRect.top, lRect.right, lRect.top, textPaint);
        canvas.drawLine(rRect.left, rRect.top, rRect.right, rRect.top, textPaint);

        // 文字
        textPaint.setStyle(Paint.Style.FILL);
        // The paint switches from stroke to fill for the glyphs, and their baseline is placed at
        // the bottom of the centered box.
        canvas.drawText(text, rect.left, rect.bottom, textPaint);
    }

    public int getLineWidth() { return lineWidth; }

    @Override
    protected void onDraw(Canvas canvas) {
        drawLinedText(canvas);
    }

    /**
     * Does not invalidate, so the new width shows on the next draw.
     */
    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }
}
