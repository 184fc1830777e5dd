/*
 * Draws a compact answer option: a letter label in the left half, an optional result mark centred
 * in the view, and a radio circle to the right of that mark. All of them are laid out from the
 * current width, height and markWidth, not from the text view's own text. Holding a touch swaps
 * the background from unfocusColor to focusColor, and each click flips the checked state. That
 * state colours the label and ring with checkColor or uncheckColor and adds a filled inner dot.
 * The constructor reads colour attributes and converts dp defaults to pixels; onMeasure, onDraw
 * and the three bounds methods then share those pixel sizes.
 */
package com.qualera.em;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.attrs.StyleableAttrs;

import svg.Alignment;
import graphics.SvgPathBuilder;
import app.drawing.TextDrawing;

import app.callbacks.ResultCallback;

public class OptionRadioView extends AppCompatTextView {

    /**
     * The ring, dot and mark all share this paint, so each draw method sets style, colour and
     * width again before using it.
     */
    private Paint strokePaint;
    private TextPaint textPaint;

    /**
     * Both paths stay in their SVG path coordinates; drawCheckmark maps them onto getMarkBounds
     * with a matrix instead of rebuilding them at view size.
     */
    protected Path checkPath;
    protected Path uncheckPath;
    /**
     * Source rectangle for that matrix, computed once in initPaints.
     */
    protected RectF bounds;

    /**
     * minSize, radioWidth and markWidth start in dp and are multiplied by screen density in
     * readAttributes; values later passed to setRadioWidth or setMarkWidth are used as pixels
     * without scaling.
     */
    float minSize = 16.0f;

    protected int correctColor = Color.parseColor("#4CAF50");
    protected int incorrectColor = Color.parseColor("#E64A19");

    public int optionNumber = 1;                        // 1: A, 2: B, etc.
    public int checkColor = Color.parseColor("#303F9F");
    public int uncheckColor = Color.BLACK;
    public int focusColor = Color.parseColor("#F5F5F5");
    public int unfocusColor = Color.WHITE;

    /**
     * pressed only drives the background colour; checked drives the label and ring colour and
     * whether the inner dot is drawn.
     */
    protected boolean pressed = false;
    protected boolean checked = false;
    protected int radioWidth = 2;
    /**
     * addMark turns the centre mark on; isCorrect then picks checkPath in correctColor or
     * uncheckPath in incorrectColor.
     */
    protected boolean addMark = false;
    protected boolean isCorrect = false;
    protected int markWidth = 12;

    /**
     * Called by setChecked with this view, only when the state actually changes.
     */
    public ResultCallback checkedChangeListener = null;

    public OptionRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);

        SvgPathBuilder svgPathBuilder = new SvgPathBuilder("M 20.292969 5.2929688 L 9 16.585938 L 4.7070312 12.292969 L 3.2929688 13.707031 L 9 19.414062 L 21.707031 6.7070312 L 20.292969 5.2929688 z");
        checkPath = svgPathBuilder.buildPath();

        svgPathBuilder = new SvgPathBuilder("M 5.6367188 4.2226562 L 4.2226562 5.6367188 L 10.585938 12 L 4.2226562 18.363281 L 5.6367188 19.777344 L 12 13.414062 L 18.363281 19.777344 L 19.777344 18.363281 L 13.414062 12 L 19.777344 5.6367188 L 18.363281 4.2226562 L 12 10.585938 L 5.6367188 4.2226562 z");
        uncheckPath = svgPathBuilder.buildPath();

        bounds = new RectF();
        checkPath.computeBounds(bounds, true);      // we use checkPath bounds only
    }

    private void readAttributes(AttributeSet attrs) {

        float density = getContext().getResources().getDisplayMetrics().density;

        // The indices 11, 32, 3 and 31 are positions within StyleableAttrs.attrIdSet116; each read
        // falls back to the field's current value when the attribute is absent.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.attrIdSet116);
        try {
            this.focusColor = ta.getColor(11, focusColor);
            this.unfocusColor = ta.getColor(32, unfocusColor);
            this.checkColor = ta.getColor(3, checkColor);
            this.uncheckColor = ta.getColor(31, uncheckColor);
        }
        finally {
            // Recycling in finally returns the TypedArray even when a colour lookup throws.
            ta.recycle();
        }

        // Example: at density 2, minSize 16 becomes 32, radioWidth 2 becomes 4 and markWidth 12
        // becomes 24; the int casts truncate, so density 1.5 turns radioWidth 2 into 3.
        this.minSize *= density;
        this.radioWidth = (int)(this.radioWidth * density);
        this.markWidth = (int)(this.markWidth * density);
    }

    /**
     * Measures the letter "A" in the view's current typeface and size as the label; the item
     * square is 1.5 times its larger side but at least minSize. Width holds two halves, each with
     * three gaps plus one item, around the mark; height holds the larger of item and mark plus two
     * gaps. Example at density 2 with "A" measuring 20 by 24: item 36, width (12 + 36) * 2 + 24 =
     * 120, height max(36, 24) + 8 = 44.
     */
    private SizeF computeContentSize() {

        float minSpace = this.radioWidth;

        // compute label size
        this.textPaint.setTypeface(this.getTypeface());
        this.textPaint.setTextSize(this.getTextSize());
        Size labelSize = TextDrawing.measureText("A", this.textPaint);
        float labelWidth = labelSize.getWidth();
        float labelHeight = labelSize.getHeight();

        // compute content size
        float maxItemWidth = Math.max(minSize, Math.max(labelWidth, labelHeight) * 1.5f);
        float width = (3.0f * minSpace + maxItemWidth) * 2.0f + markWidth;
        float height = Math.max(maxItemWidth, markWidth) + minSpace * 2.0f;

        return new SizeF(width, height);
    }

    public boolean getAddMark() {
        return addMark;
    }

    public int getCheckColor() {
        return checkColor;
    }

    public boolean getChecked() {
        return checked;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public boolean getIsCorrect() {
        return isCorrect;
    }

    public int getMarkWidth() {
        return markWidth;
    }

    public int getOptionNumber() {
        return optionNumber;
    }

    public int getRadioWidth() {
        return radioWidth;
    }

    public int getUncheckColor() {
        return uncheckColor;
    }

    public int getUnfocusColor() {
        return unfocusColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A view under 10 pixels on either side draws nothing, not even the background.
        if(this.getWidth() < 10 || this.getHeight() < 10)
            return;

        // Fills the whole canvas first; the label, the ring and then the mark are painted over it,
        // so the mark ends up on top.
        canvas.drawColor(this.getBackgroundColor());

        this.drawLabel(canvas);
        this.drawRadio(canvas);
        this.drawCheckmark(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures as a text view; only the AT_MOST dimensions are then replaced, so EXACTLY
        // and UNSPECIFIED keep what super chose. Example: a wrap_content width in a bounded parent
        // becomes 120 from computeContentSize, truncated to int.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // spec flags
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        // for an AT_MOST dimension, use the computed content size
        if(widthMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.AT_MOST) {
            SizeF size = this.computeContentSize();
            this.setMeasuredDimension(widthMode == View.MeasureSpec.AT_MOST ? (int)size.getWidth() : this.getMeasuredWidth(),
                    heightMode == View.MeasureSpec.AT_MOST ? (int)size.getHeight() : this.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // Only DOWN, UP and CANCEL change pressed, and MOVE leaves it alone; invalidate runs only
        // when the value really flips, so a repeated DOWN does not redraw.
        boolean pressedHasChanged = false, oldPressedState = this.pressed;
        if(action == MotionEvent.ACTION_DOWN) {
            this.pressed = true;
            pressedHasChanged = true;
        }
        else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.pressed = false;
            pressedHasChanged = true;
        }

        if(pressedHasChanged && oldPressedState != this.pressed)
            this.invalidate();

        // Passing the event on lets the text view turn the UP into a click, which reaches
        // performClick.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // This toggles the field directly rather than through setChecked, so checkedChangeListener
        // is not called for clicks.
        checked = !checked;
        this.invalidate();
        return super.performClick();
    }

    protected void drawCheckmark(Canvas canvas) {

        if(!addMark)
            return;

        RectF checkBounds = this.getMarkBounds();
        // The same matrix built from the checkPath bounds also places uncheckPath, so both glyphs
        // share one scale.
        Matrix matrix = Alignment.createMatrix(bounds, checkBounds, Alignment.MiddleCenter);
        Path path = checkPath;
        int color = this.correctColor;

        if(!isCorrect) {
            path = uncheckPath;
            color = this.incorrectColor;
        }

        // The stroke width is given in path units and is scaled by the matrix concatenated below,
        // so the drawn line follows the mark's scale, not radioWidth in pixels.
        strokePaint.setStrokeWidth(this.radioWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(color);
        // save and restore stop the matrix from affecting later drawing on this canvas.
        canvas.save();
        canvas.concat(matrix);
        canvas.drawPath(path, strokePaint);
        canvas.restore();
    }

    /**
     * The setters in this class only store values, without invalidate or requestLayout; a change
     * shows at the next draw or measure started elsewhere.
     */
    public void setAddMark(boolean addMark) {
        this.addMark = addMark;
    }

    public void setCheckColor(int checkColor) {
        this.checkColor = checkColor;
    }

    /**
     * The listener call and the redraw happen only when the value differs, so setting the same
     * value again does nothing more.
     */
    public void setChecked(boolean checked) {

        boolean hasChanged = this.checked != checked;
        this.checked = checked;

        if(hasChanged) {
            if(this.checkedChangeListener != null)
                this.checkedChangeListener.onResult(this);
            this.invalidate();
        }
    }

    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
    }

    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setMarkWidth(int markWidth) {
        this.markWidth = markWidth;
    }

    public void setOptionNumber(int optionNumber) {
        this.optionNumber = optionNumber;
    }

    public void setRadioWidth(int radioWidth) {
        this.radioWidth = radioWidth;
    }

    public void setUncheckColor(int uncheckColor) {
        this.uncheckColor = uncheckColor;
    }

    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
    }

    // region: draw view implementation

    protected void drawRadio(Canvas canvas) {

        RectF outerBounds = this.getRadioBounds();
        // The inner dot is half the ring's width and centred in it. Example: a 36 px ring gives an
        // 18 px dot starting 9 px in on each side.
        float elementSize = outerBounds.width() / 2;
        float left = outerBounds.left + (outerBounds.width() - elementSize) / 2;
        float top = outerBounds.top + (outerBounds.height() - elementSize) / 2;
        RectF innerBounds = new RectF(left, top, left + elementSize, top + elementSize);

        // draw outer ring
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(this.getRadioColor());
        strokePaint.setStrokeWidth(this.radioWidth);
        // The radius is half the width, so the stroke straddles the bounds edge by half of
        // radioWidth.
        canvas.drawCircle(outerBounds.centerX(), outerBounds.centerY(), outerBounds.width() / 2, strokePaint);

        // do we have checked state or not?
        if(this.checked) {
            // The dot reuses the ring colour; only the paint style switches to FILL.
            strokePaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(innerBounds.centerX(), innerBounds.centerY(), innerBounds.width() / 2, strokePaint);
        }
    }

    protected void drawLabel(Canvas canvas) {

        // Offsets optionNumber from 'A': 1 gives "A", 3 gives "C".
        String text = "" + (char)(optionNumber + (int)'A' - 1);

        this.textPaint.setTypeface(this.getTypeface());
        this.textPaint.setTextSize(this.getTextSize());
        this.textPaint.setColor(this.getRadioColor());

        RectF labelBounds = this.getLabelBounds();
        // MiddleCenterNoScale centres the letter in the left half without resizing it.
        TextDrawing.drawText(canvas, text, this.textPaint, labelBounds, Alignment.MiddleCenterNoScale);
    }

    // endregion

   // region: get view values depending on values

    protected int getBackgroundColor() {
        return pressed ? focusColor : unfocusColor;
    }

    protected int getRadioColor() {
        return checked ? checkColor : uncheckColor;
    }

    // endregion

    // region: get some view parts

    protected RectF getMarkBounds() {

        // Integer halving; with width 120, height 44 and markWidth 24, the mark spans 48..72
        // across and 10..34 down.
        int offsetX = (this.getWidth() - this.markWidth) / 2;
        int offsetY = (this.getHeight() - this.markWidth) / 2;
        return new RectF(offsetX, offsetY, offsetX + this.markWidth, offsetY + this.markWidth);
    }

    protected RectF getRadioBounds() {

        // The radio sits two gaps right of the mark and shrinks to fit the right half minus three
        // gaps, where (width - markWidth) / 2 is integer division. Example with 120 by 44,
        // markWidth 24, radioWidth 4: left 72 + 8 = 80, size 48 - 12 = 36, top (44 - 36) / 2 = 4,
        // spanning 80..116.
        float spaceBetween = this.radioWidth;
        RectF markBounds = this.getMarkBounds();
        float left = markBounds.right + spaceBetween * 2;
        float radioSize = (this.getWidth() - this.markWidth) / 2 - spaceBetween * 3;
        float top = (this.getHeight() - radioSize) / 2;
        return new RectF(left, top, left + radioSize, top + radioSize);
    }

    protected RectF getLabelBounds() {
        // The label gets the left half beside the mark, 0..48 in the same example, at full height.
        int width = (this.getWidth() - this.markWidth) / 2;
        return new RectF(0, 0, width, this.getHeight());
    }
    // endregion
}
