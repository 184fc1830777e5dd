package app.drawing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Size;

import svg.Alignment;

/**
 * Measuring and placing text drawn on a canvas.
 */
public class TextDrawing {

    /** Width from the paint's advance, height from the glyph bounds of the text. */
    public static Size measure(String text, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        int w = (int) Math.ceil(paint.measureText(text));
        int h = r.height();
        if (h <= 0) h = (int) Math.ceil(paint.getTextSize());
        return new Size(w, h);
    }

    /** The measured size with padX added to the width and padY to the height. */
    public static Size measure(String text, Paint paint, int padX, int padY) {
        Size s = measure(text, paint);
        return new Size(s.getWidth() + padX, s.getHeight() + padY);
    }

    public static Size measureText(String text, Paint paint) {
        return measure(text, paint);
    }

    /**
     * Draws text inside box as the alignment says. Fitting alignments shrink the text size so it
     * fits; NoScale ones keep the paint's size.
     */
    public static void drawText(Canvas canvas, String text, Paint paint, RectF box, Alignment alignment) {
        if (text == null) return;
        float oldSize = paint.getTextSize();
        Size size = measure(text, paint);
        if (alignment.scale && size.getWidth() > box.width() && size.getWidth() > 0) {
            paint.setTextSize(oldSize * box.width() / size.getWidth());
            size = measure(text, paint);
        }
        float[] p = alignment.place(box, size.getWidth(), size.getHeight());
        canvas.drawText(text, p[0], p[1] + size.getHeight(), paint);
        paint.setTextSize(oldSize);
    }
}
