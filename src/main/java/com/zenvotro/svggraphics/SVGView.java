package com.zenvotro.svggraphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.gallatec.qualera.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import svg.Alignment;
import svg.SvgDocument;

/**
 * Shows an SvgDocument, fitted to the view or at its own size, and lets the user pan and zoom it
 * when enabled. The document can come from an asset named by the svgAsset attribute.
 */
public class SVGView extends View {

    public SvgDocument document = null;

    protected boolean panEnabled = true;
    protected boolean zoomEnabled = true;
    protected boolean fitToView = true;
    protected boolean editable = false;

    protected Matrix viewMatrix = new Matrix();
    protected TouchHandler touchHandler;
    private Bitmap cachedBitmap = null;

    public SVGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchHandler = new TouchHandler(this, new TouchHandler.Listener() {
            @Override
            public void onTap(float x, float y) {
            }

            @Override
            public void onDragStart(float x, float y) {
            }

            @Override
            public void onDrag(float dx, float dy) {
                if (!panEnabled) return;
                viewMatrix.postTranslate(dx, dy);
                invalidate();
            }

            @Override
            public void onDragEnd(float x, float y) {
            }

            @Override
            public void onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) return;
                float s = detector.getScaleFactor();
                viewMatrix.postScale(s, s, detector.getFocusX(), detector.getFocusY());
                invalidate();
            }

            @Override
            public void onLongPress(float x, float y) {
            }
        });

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SVGView);
            try {
                String asset = a.getString(R.styleable.SVGView_svgAsset);
                if (asset != null) loadAsset(asset);
            } finally {
                a.recycle();
            }
        }
    }

    /** Loads the document from an asset file; a missing file leaves the view empty. */
    public void loadAsset(String path) {
        try (InputStream in = getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            setDocument(new SvgDocument(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            document = null;
            cachedBitmap = null;
            invalidate();
        }
    }

    public void setDocument(SvgDocument document) {
        this.document = document;
        viewMatrix.reset();
        refresh();
    }

    public SvgDocument getDocument() {
        return document;
    }

    /** Renders the document again and redraws. */
    public void refresh() {
        if (document == null || getWidth() < 2 || getHeight() < 2) {
            invalidate();
            return;
        }
        cachedBitmap = document.render(getWidth(), getHeight(),
                fitToView ? Alignment.MiddleCenter : Alignment.MiddleCenterNoScale);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refresh();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cachedBitmap != null) canvas.drawBitmap(cachedBitmap, viewMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!panEnabled && !zoomEnabled) return super.onTouchEvent(e);
        touchHandler.handleTouch(e);
        return true;
    }
}
