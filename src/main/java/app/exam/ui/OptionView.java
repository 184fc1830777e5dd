/*
 * Draws a numbered question tile itself instead of relying on TextView's text drawing: a rounded
 * background whose colour shows whether the question was attempted, an optional bottom band
 * coloured by score and showing the time spent, a border when focused, and the label centred on
 * top. Callers change state through the setters; setAttempted and setIsFocused invalidate on their
 * own, while the other setters leave the redraw to the caller. Every shape uses one rectangle,
 * inset by half the border width.
 */
package app.exam.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;

import app.helpers.BitmapLoader;
import svg.Alignment;
import app.drawing.TextDrawing;

public class OptionView extends AppCompatTextView {
    private Paint fillPaint;
    private TextPaint textPaint;

    /**
     * Used as the label when the view has no text.
     */
    public int number;
    /**
     * Corner radius in pixels, shared by the background, the band and the border.
     */
    public int radius = 4;
    protected float score;
    protected int timeSpent;
    /**
     * Stroke width in pixels; it also sets the inset of every shape.
     */
    protected int focusBorderSize = 6;
    protected int focusColor = Color.parseColor("#F0F8FF");
    protected int attemptColor = Color.parseColor("#F0F8FF");
    protected int unattemptColor = Color.parseColor("#F5F5F5");
    protected boolean addMark = false;
    protected boolean isFocused = false;
    protected boolean attempted = false;
    /**
     * Taken as pixels as it stands; setMarkTextSize converts from dp.
     */
    protected float markTextSize = 10f;
    protected int correctColor = Color.parseColor("#388E3C"); // Green
    protected int wrongColor = Color.parseColor("#E64A19");   // Red/Orange
    
    public OptionView(Context context) {
        super(context);
        initPaints();
    }

    public int getAttemptColor() {
        return attemptColor;
    }

    public boolean getAttempted() {
        return attempted;
    }

    public int getCurrentColor() {
        // The background colour depends only on attempted; focus adds a border instead of changing
        // the fill.
        return (attempted) ? attemptColor : unattemptColor;
    }

    public int getFocusBorderSize() {
        return focusBorderSize;
    }

    public int getFocusColor() {
        return focusColor;
    }

    public boolean getIsFocused() {
        return isFocused;
    }
    
    public float getMarkTextSize() {
        return markTextSize;
    }

    public int getNumber() {
        return number;
    }

    public int getRadius() {
        return radius;
    }

    public float getScore() {
        return score;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public int getUnattemptColor() {
        return unattemptColor;
    }

    protected void drawMark(Canvas canvas, RectF box) {
        // Nothing is drawn unless setAddMark(true) was called.
        if(!addMark)return;
        
        canvas.save();
        
        float height = box.height();
        Path p = new Path();
        // The band covers the lower 30% of the box: for a box from 3 to 97, the height is 94 and
        // the band starts at 3 + 65.8 = 68.8.
        RectF box2 = new RectF(box.left, box.top + height * 7 / 10, box.right, box.bottom);
        p.addRect(box2, Path.Direction.CCW);
        // Clipping to the band and then drawing the whole rounded box keeps the rounded lower
        // corners while the top of the band stays straight.
        canvas.clipPath(p);
        
        // Any score above 0 counts as correct; 0 or less is drawn in the wrong colour.
        int color = (score > 0) ? correctColor : wrongColor;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(color);
        canvas.drawRoundRect(box, radius, radius, fillPaint);
        
        // restore removes the clip so that later drawing covers the whole view again.
        canvas.restore();
        
        int textColor = BitmapLoader.getContrastColor(color);
        // The band always shows seconds from timeSpent, e.g. "12s", and shows "0s" while no time
        // has been set.
        String label = "" + timeSpent + "s";
        
        textPaint.setTextSize(markTextSize);
        textPaint.setColor(textColor);
        TextDrawing.drawText(canvas, label, textPaint, box2, Alignment.MiddleCenterNoScale);
    }

    public void setAddMark(boolean enable) {
        this.addMark = enable;
    }

    public void setAttemptColor(int value) {
        this.attemptColor = value;
    }

    public void setAttempted(boolean value) {
        attempted = value;
        invalidate();
    }

    public void setFocusBorderSize(int value) {
        this.focusBorderSize = value;
    }

    public void setFocusColor(int value) {
        this.focusColor = value;
    }

    public void setIsFocused(boolean value) {
        this.isFocused = value;
        invalidate();
    }
    
    public void setMarkTextSize(float size) {
        float dp_scale = this.getContext().getResources().getDisplayMetrics().density;
        // Converts dp to pixels: 10 dp at density 2.5 gives 25 px.
        this.markTextSize = size * dp_scale;
    }

    public void setNumber(int value) {
        this.number = value;
    }
    
    public void setRadius(int value) {
        this.radius = value;
    }
    
    public void setScore(float value) {
        this.score = value;
    }
    
    public void setTimeSpent(int value) {
        this.timeSpent = value;
    }

    public void setUnattemptColor(int value) {
        this.unattemptColor = value;
    }

    private RectF getInsetRect() {
        // Half of a stroke lies outside its path, so insetting by half keeps the focus border
        // inside the view: a size of 6 on a width of 100 spans 3 to 97.
        int adjust = focusBorderSize / 2;
        return new RectF(adjust, adjust, getWidth() - adjust, getHeight() - adjust);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so the drawing below replaces TextView's own; views under
        // 10 px, such as before layout gives them a size, draw nothing.
        if (getWidth() < 10|| getHeight() < 10) return;

        RectF insetRect = getInsetRect();
        int surfaceColor = getCurrentColor();
        getTextColor();
        
        // Draw background
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(surfaceColor);
        // Drawing order matters: background, then band, then the border over the band, then the
        // text last so it stays visible.
        canvas.drawRoundRect(insetRect, radius, radius, fillPaint);
        
        // Draw mark (if any)
        drawMark(canvas, insetRect);
        
        // Draw border if focused
        if (isFocused) {
            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setColor(focusColor);
            fillPaint.setStrokeWidth(focusBorderSize);
            canvas.drawRoundRect(insetRect, radius, radius, fillPaint);
        }
        
        // Draw text
        textPaint.setTypeface(getTypeface());
        textPaint.setColor(getTextColor());
        textPaint.setTextSize(getTextSize());
        String label = "" + getLabel();
        TextDrawing.drawText(canvas, label, textPaint, insetRect, Alignment.MiddleCenterNoScale);
    }
    
    protected String getLabel() {
        String text = this.getText().toString();
        // Empty text falls back to the number, so a tile with no text shows e.g. "7".
        if (text == null || text.length() == 0) text = "" + number;
        return text;
    }

    protected int getTextColor() {
        // Focused text takes the focus colour; otherwise white or black is picked to contrast with
        // the background.
        return isFocused ? focusColor : BitmapLoader.pickContrastColor(getCurrentColor(), Color.WHITE, Color.BLACK);
    }
}
