package svg;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Where content is placed inside a box. The NoScale forms place it without fitting it to the box;
 * the others fit it (keeping its aspect ratio) before placing.
 */
public enum Alignment {
    TopLeft(0, 0, true),
    TopCenter(0.5f, 0, true),
    TopRight(1, 0, true),
    MiddleLeft(0, 0.5f, true),
    MiddleCenter(0.5f, 0.5f, true),
    MiddleRight(1, 0.5f, true),
    BottomLeft(0, 1, true),
    BottomCenter(0.5f, 1, true),
    BottomRight(1, 1, true),
    MiddleCenterNoScale(0.5f, 0.5f, false);

    /** Fraction of the free width left of the content, and of the free height above it. */
    public final float fx, fy;
    public final boolean scale;

    Alignment(float fx, float fy, boolean scale) {
        this.fx = fx;
        this.fy = fy;
        this.scale = scale;
    }

    /** Top-left corner of a box of size w x h placed in bounds. */
    public float[] place(RectF bounds, float w, float h) {
        return new float[]{bounds.left + (bounds.width() - w) * fx, bounds.top + (bounds.height() - h) * fy};
    }

    /** Anchor point of a rectangle for this alignment, for example its centre for MiddleCenter. */
    public float[] anchor(RectF rect) {
        return new float[]{rect.left + rect.width() * fx, rect.top + rect.height() * fy};
    }

    /**
     * Matrix that maps content into bounds: fitted (uniform scale) unless the alignment is a
     * NoScale one, then placed.
     */
    public static Matrix createMatrix(RectF bounds, RectF content, Alignment alignment) {
        float s = 1f;
        if (alignment.scale && content.width() > 0 && content.height() > 0) {
            s = Math.min(bounds.width() / content.width(), bounds.height() / content.height());
        }
        float[] p = alignment.place(bounds, content.width() * s, content.height() * s);
        Matrix m = new Matrix();
        m.setTranslate(-content.left, -content.top);
        m.postScale(s, s);
        m.postTranslate(p[0], p[1]);
        return m;
    }
}
