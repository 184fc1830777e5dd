/*
 * Positions its first child and paints the decorations on a vertical grid. The grid unit is the
 * view height divided by 8 with feedback or by 6 without it. The label band spans the top two
 * units, so the outline's top edge, one unit down, runs through its middle. computeRects derives
 * every rectangle from the current size, radius and outline width, and layoutInputBox writes the
 * input rectangle into the child's margins and width. The child is placed on the first draw after
 * creation or resetLayoutState and again on each size change, while the child's focus and the
 * error flag choose the drawing color.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;

import app.attrs.StyleableAttrs;

// a RelativeLayout that wraps a single child such as an EditText and draws around it:
// 1. a label text above the input box
// 2. an optional feedback text below the input box
// 3. an optional rounded outline whose top edge leaves a gap for the label
// 4. colors that follow the focus and input error state; focusColor, unfocusColor, errorColor all have defaults

public class WrappedInputBox extends RelativeLayout {
    protected String feedbackText = "";
    protected int unfocusColor = Color.DKGRAY;

    protected int focusColor = Color.parseColor("#303F9F");
    protected int errorColor = Color.RED;
    protected boolean focused = false;
    protected boolean inputError = false;
    /**
     * The fraction of half the view height used as the corner radius; see getRadius.
     */
    protected float relativeRadius = 0.25f;

    // draw the outline or not
    protected boolean addOutline = true;

    protected boolean addFeedback = true;

    protected float outlineWidth = 1f;

    // label text
    protected String text = "";

    protected float textSize = 14;

    /**
     * False until the first draw has placed the child; resetLayoutState clears it again.
     */
    private boolean layoutDone = false;

    /**
     * The padded label width and the text height in pixels; measureText keeps it in step with text
     * and textSize.
     */
    protected Size textBounds = new Size(0, 0);

    private RectF feedbackRect, labelRect, outlineRect, inputBoxRect;

    private TextPaint textPaint;
    private Paint strokePaint;

    public WrappedInputBox(Context context) {
        super(context);
        init();
    }

    public WrappedInputBox(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        readAttributes(attrs);
        init();
    }

    private void init() {

        // Both fields start in sp and dp and become pixels here; textSize uses scaledDensity, so
        // it follows the user's font scale.
        textSize *= Resources.getSystem().getDisplayMetrics().scaledDensity;
        outlineWidth *= Resources.getSystem().getDisplayMetrics().density;

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(outlineWidth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        measureText();

        // track the input box's focus
        attachFocusListener();

        // Without this, a ViewGroup never calls onDraw.
        setWillNotDraw(false);

    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, StyleableAttrs.attrIdSet116);
        try {
            if (array.hasValue(9)) {
                // The hasValue check keeps the empty default when the attribute is absent.
                feedbackText = array.getString(9);
            }
            unfocusColor = array.getColor(32, unfocusColor);
            focusColor = array.getColor(11, focusColor);
            errorColor = array.getColor(8, errorColor);

            relativeRadius = array.getFloat(28, relativeRadius);

            // These two flags default to true regardless of the fields' current values.
            addOutline = array.getBoolean(1, true);
            addFeedback = array.getBoolean(0, true);
            // The attribute is read in pixels and divided by density so that init can multiply it
            // back. At density 2 a 3 px attribute becomes 1.5 here and 3 px again in init, and
            // with no attribute the width ends as 2 px.
            outlineWidth = array.getDimension(24, outlineWidth * Resources.getSystem().getDisplayMetrics().density)
                    / Resources.getSystem().getDisplayMetrics().density;

        } finally {
            array.recycle();
        }

        // android:text is read in a second lookup and becomes the label; a missing value keeps the
        // empty default.
        TypedArray a2 = getContext().obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        try {
            CharSequence fontMetrics = a2.getText(0);
            if (fontMetrics != null)
                text = fontMetrics.toString();
        } finally {
            a2.recycle();
        }

    }

    private void measureText() {
        if (text == null) textBounds = new Size(0, 0);
        else {
            Rect bounds = new Rect();
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            // Adds 16 px to the measured width, and the outline's label gap uses this padded
            // width. A null text gives zero width, which drawLabels treats as no label.
            textBounds = new Size(4 + bounds.width() + 12, bounds.height());
        }
    }

    // render string wrapped to the width of boundsRect, starting at the left edge. The text is vertically centered
    private void drawText(Canvas canvas, int color, RectF boundsRect, String aText, float textSizeFactor) {
        if (aText == null || aText.length() == 0) return;

        // Uses the label size times the factor, so the feedback at 0.8 is drawn smaller than the
        // label.
        textPaint.setTextSize(getTextSize() * textSizeFactor);
        textPaint.setColor(color);

        int viewWidth = (int) boundsRect.width();
        // The wrapping width is the rect's width, so long text breaks into lines inside the rect.
        StaticLayout textLayout = StaticLayout.Builder.obtain(aText, 0, aText.length(), textPaint, viewWidth)
                .setLineSpacing(0, 1)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();
        int layoutHeight = textLayout.getHeight();

        int x = (int) (boundsRect.left);
        // The whole layout is centered in the rect; text taller than the rect gets a negative
        // offset and starts above the rect's top.
        int y = (int) (boundsRect.top + (boundsRect.height() - layoutHeight) / 2f);

        canvas.save();
        canvas.translate(x, y);
        textLayout.draw(canvas);
        canvas.restore();
    }

    private void attachFocusListener() {
        // Runs from init and again from onViewAdded; because getInputBox always returns child 0,
        // adding further children reattaches the listener to that same first child.
        View box = getInputBox();

        // Also refreshes the rects, which are based on a zero size while the view is still being
        // constructed.
        computeRects();

        if (box != null)
            box.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    focused = hasFocus;
                    invalidate();
                }
            });
    }

    protected void drawOutline(Canvas canvas) {
        strokePaint.setStyle(Paint.Style.STROKE);
        Path path = buildOutlinePath(outlineRect);
        canvas.drawPath(path, strokePaint);
    }

    protected void drawLabels(Canvas canvas, int color) {
        if (textBounds.getWidth() > 0) {
            drawText(canvas, color, labelRect, text, 1);
        }

        if (addFeedback && feedbackText != null && feedbackText.length() > 0) {
            drawText(canvas, color, feedbackRect, feedbackText, 0.8f);
        }
    }

    public int currentColor() {
        // Error takes precedence over focus, and focus over the idle color.
        return (inputError) ? errorColor : ((focused) ? focusColor : unfocusColor);
    }

    // rectf is used only for determining width, height and origin. The rest are computed based on these attributes
    protected Path buildOutlinePath(RectF rectf) {

        Path path = new Path();

        // The radius comes from the current height; a relativeRadius of 0.25 on a 96 px view gives
        // 12.
        float r = getRadius();

        float labelWidth = textBounds.getWidth();

        // no label: plain rounded rectangle
        if (text == null || text.length() == 0) {
            path.addRoundRect(rectf, r, r, Path.Direction.CW);
            return path;
        }

        float x = rectf.left;
        float y = rectf.top;
        float width = rectf.width();
        float height = rectf.height();
        float d = r * 2f;

        // With a label the path is traced by hand, clockwise from the bottom of the left edge, so
        // the top edge can be split around the label.
        path.moveTo(x, y + height - r);
        path.lineTo(x, y + r);
        RectF topLeft = new RectF(x, y, x + d, y + d);
        path.arcTo(topLeft, 180f, 90);
        // The first top segment stops 10 px before labelRect.left, but never before the end of the
        // top-left arc.
        path.lineTo(Math.max(x + r, labelRect.left - 10), y);

        // leave a gap in the top edge for the label
        path.moveTo(Math.min(x + width - r, labelRect.left + labelWidth + 2), y);

        // The top edge resumes 2 px past the padded label width, capped at the start of the
        // top-right arc. With labelRect.left 24 and labelWidth 80, the gap runs from x 14 to x
        // 106.
        path.lineTo(x + width - r, y);

        // One RectF moves from corner to corner, and each move keeps its d by d size; arcTo reads
        // the oval when called, so later changes do not alter arcs already added.
        RectF topRight = topLeft;
        float arcWidth = topRight.width();
        topRight.left = x + width - d;
        topRight.right = x + width - d + arcWidth;
        path.arcTo(topRight, 270f, 90);


        path.lineTo(x + width, y + height - r);

        RectF bottomRight = topRight;
        float arcHeight = bottomRight.height();
        bottomRight.top = y + height - d;
        bottomRight.bottom = y + height - d + arcHeight;
        path.arcTo(bottomRight, 0, 90);

        path.lineTo(x + r, y + height);

        RectF bottomLeft = bottomRight;
        float bottomArcWidth = bottomLeft.width();
        bottomLeft.left = x;
        bottomLeft.right = x + bottomArcWidth;
        // The last arc ends at (x, y+height-r), the starting point, so the outline closes without
        // close().
        path.arcTo(bottomLeft, 90f, 90f);

        return path;
    }

    public void resetLayoutState() {
        // Re-arms the first-draw placement of the child as well as recomputing the rects now.
        layoutDone = false;
        computeRects();
        invalidate();
    }

    public int getErrorColor() {
        return errorColor;
    }

    public String getFeedbackText() {
        return feedbackText;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public View getInputBox() {
        // Only the first child counts as the input box; the result is null when there are no
        // children.
        return (getChildCount() == 0) ? null : getChildAt(0);
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public float getRadius() {
        return relativeRadius * getHeight() / 2f;
    }

    public float getRelativeRadius() {
        return relativeRadius;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }
    public int getUnfocusColor() {
        return unfocusColor;
    }

    // get grid unit size
    protected float getUnitSize() {
        // This is integer division, so a 100 px view with feedback gives a unit of 12, not 12.5.
        return getHeight() / ((addFeedback) ? 8 : 6);
    }

    protected void computeRects() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();

        float unitSize = getUnitSize();

        float m = outlineWidth + 1;

        // For a 96 px view with feedback the unit is 12 and the outline spans y 12 to 71, inset by
        // outlineWidth+1 on each side so the stroke is not clipped.
        outlineRect = new RectF(m, unitSize, viewWidth - m, unitSize + unitSize * 5 - 1);

        // The label starts after the larger of one unit and the corner radius plus the stroke
        // width, so it clears the rounded corner.
        labelRect = new RectF(Math.max(unitSize, getRadius() + outlineWidth) + 12/*separation between label and outline*/, 0, viewWidth, unitSize + unitSize);
        // The bottom two units. Without feedback this overlaps the outline, but drawLabels then
        // skips it.
        feedbackRect = new RectF(outlineWidth, viewHeight - unitSize - unitSize, viewWidth, viewHeight);

        computeInputRect();
    }

    // input box rect, vertically centered in the outline rect
    protected void computeInputRect() {
        float unitSize = getUnitSize();
        float vWidth = getWidth();

        View box = getInputBox();

        if (box == null) inputBoxRect = new RectF();
        else {
            // Uses the child's measured height, so the result is right only once the child has
            // been measured.
            float top = outlineRect.top + (outlineRect.height() - box.getMeasuredHeight()) / 2f;
            // The right edge works out to vWidth - unitSize, leaving one unit on each side; a
            // width of 300 with a unit of 12 gives left 12 and width 276.
            inputBoxRect = new RectF(unitSize, top, vWidth - unitSize - unitSize + unitSize, top + box.getMeasuredHeight());
        }
    }

    @Override
    public boolean isFocused() {
        // Reports the tracked flag that drives the colors, not the view's own focus state.
        return focused;
    }

    protected void drawContents(Canvas canvas) {
        int color = currentColor();
        strokePaint.setColor(color);

        if (addOutline)
            drawOutline(canvas);

        drawLabels(canvas, color);
    }

    public boolean isInputError() {
        return inputError;
    }

    protected void layoutInputBox() {
        // the input box is the 0th child
        View box = getInputBox();

        computeRects();
        if (box == null) return;

        LayoutParams rlp = (LayoutParams) box.getLayoutParams();
        // The margins and width go into the child's layout params, and setLayoutParams then
        // requests a new layout pass so the child moves.
        rlp.leftMargin = (int) inputBoxRect.left;
        rlp.topMargin = (int) inputBoxRect.top;
        rlp.width = (int) inputBoxRect.width();

        box.setLayoutParams(rlp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // skip when too small
        if (getWidth() < 4 || getHeight() < 4) return;

        // The child is placed during the first draw, when the size is known; later changes go
        // through onSizeChanged or resetLayoutState.
        if (!layoutDone) {
            layoutInputBox();
            layoutDone = true;
        }

        drawContents(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size changes the grid unit and radius, so the child is placed again.
        layoutInputBox();
        invalidate();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        attachFocusListener();

        invalidate();
    }

    public void setAddFeedback(boolean addFeedback) {
        // The grid unit depends on this flag, so the child is laid out again.
        this.addFeedback = addFeedback;
        layoutInputBox();
        invalidate();
    }

    public void setAddOutline(boolean addOutline) {
        this.addOutline = addOutline;
        invalidate();
    }

    public void setErrorColor(int errorColor) {
        this.errorColor = errorColor;
    }

    public void setFeedbackText(String feedbackText) {
        this.feedbackText = feedbackText;
        invalidate();
    }

    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
        invalidate();
    }

    public void setFocused(boolean focused) {
        boolean changed = this.focused != focused;
        this.focused = focused;
        // Redraws only when the flag actually changes.
        if (changed) invalidate();
    }

    public void setInputError(boolean inputError) {
        boolean changed = this.inputError != inputError;
        this.inputError = inputError;
        if (changed) invalidate();
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
        // Takes pixels as given, unlike the constructor path, which scales dp; the rects keep
        // their old inset until computeRects runs again.
        strokePaint.setStrokeWidth(outlineWidth);
    }
    public void setRelativeRadius(float relativeRadius) {
        this.relativeRadius = relativeRadius;
        // labelRect depends on the radius, so the rects are recomputed.
        computeRects();
        invalidate();
    }

    // invoke measureText for recalced result
    public void setText(String text) {
        this.text = text;
        measureText();
        invalidate();
    }

    public void setTextSize(float textSize) {
        // textSize is given in sp; scale it to pixels for the paint

        this.textSize = textSize * Resources.getSystem().getDisplayMetrics().scaledDensity;
        textPaint.setTextSize(this.textSize);

        // The padded label width changes with the size, so the text is measured and the rects are
        // rebuilt before the redraw.
        measureText();
        computeRects();

        invalidate();
    }

    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
        invalidate();
    }
}
