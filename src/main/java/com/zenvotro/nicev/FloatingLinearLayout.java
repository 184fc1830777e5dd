/*
 * A linear layout that paints its own rounded fill and outline and can be dragged or resized by
 * touch through its margin layout params. On pen-down, beginResizeGesture stores the raw touch
 * position and decides whether the touch is a move or grabs one or more edges within handleSize.
 * Each move applies the raw delta since the last event to leftMargin, topMargin, width or height,
 * but only when the result stays edgeMargin inside the parent and no smaller than the minimum
 * size. The outline uses focusColor while pressed and unfocusColor otherwise. The layout params
 * must be MarginLayoutParams and the parent a ViewGroup, because both are cast.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.zenvotro.svggraphics.GestureHelper;

import app.attrs.StyleableAttrs;

import util.Screen;

/**
 * 浮动容器控件。
 * 支持拖动移动、拖动边缘缩放以及圆角边框绘制。
 * */
public class FloatingLinearLayout extends LinearLayoutCompat {
    /**
     * Set on each pen-down from the touch position; a corner touch sets two of them, so both edges
     * move.
     */
    boolean resizeLeft,resizeRight,resizeTop;
    private float lastTouchX;
    private float lastTouchY;
    boolean resizeBottom = false;
    /**
     * Minimum gap in raw pixels, not density-scaled, that moves and resizes keep between this view
     * and the parent's edges.
     */
    private int edgeMargin = 10;
    /** 边框圆角 */
    protected float edgeRadius = 10.f * Screen.density();
    /** 轮廓宽度 */
    protected float outlineWidth = 4.f * Screen.density();
    /** 边缘大小，用于缩放 */
    protected float handleSize = 16.f * Screen.density();
    /**
     * Color.TRANSPARENT skips the fill entirely in onDraw.
     */
    protected int fillColor = Color.WHITE;
    protected int focusColor = Color.GREEN;
    protected int unfocusColor = Color.DKGRAY;
    /** 允许缩放 */
    protected boolean enableResize = true;
    private boolean pressed = false;
    /**
     * True for touches inside the inner rect or whenever resizing is off; the view is then
     * repositioned and keeps its size.
     */
    private boolean moveMode = false;
    private Paint paint;
    protected GestureHelper gestureHelper;

    public FloatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Style attributes are read before initGestures, which creates the Paint used by onDraw.
        readStyleAttributes(attrs);

        this.initGestures();
    }

    private void initGestures() {
        paint = new Paint();
        paint.setAntiAlias(true);
        gestureHelper = new GestureHelper(this, new GestureHelper.Callback() {
            @Override
            public void onTap(float offsetX, float offsetY) {
            }

            @Override
            public void onDown(float offsetX, float offsetY) {
                pressed = true;
                beginResizeGesture();
                invalidate();
            }

            @Override
            public void onMove(float offsetX, float offsetY) {
                resizeFromGesture();
            }

            @Override
            public void onScale(ScaleGestureDetector detector) {
            }

            @Override
            public void onUp(float offsetX, float offsetY) {
                pressed = false;

                invalidate();
            }

            @Override
            public void onLongPress(float offsetX, float offsetY) {
            }
        });
        // ViewGroups skip onDraw by default, so without this call the fill and outline would never
        // be painted.
        this.setWillNotDraw(false);
    }

    private void readStyleAttributes(AttributeSet attrs) {
        // The attribute indices are positions within StyleableAttrs.attrIdSet116, and recycle runs
        // in finally even if a read throws.
        TypedArray a =  this.getContext().obtainStyledAttributes(
                attrs, StyleableAttrs.attrIdSet116);
        try {
            focusColor = a.getColor(11, focusColor);
            unfocusColor = a.getColor(32, unfocusColor);
            fillColor = a.getColor(10, fillColor);

            edgeRadius = a.getDimension(6, edgeRadius);
            outlineWidth = a.getDimension(24, outlineWidth);
        } finally {
            a.recycle();
        }
    }

    private void beginResizeGesture()
    {
        MotionEvent ev = gestureHelper.getCurrentEvent();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        lastTouchX = ev.getRawX();
        lastTouchY = ev.getRawY();
        int w = this.getWidth();
        int h = this.getHeight();

        // -- 手势状态 判断缩放/移动
        // 边缘以内为移动区域
        boolean insideEdge = new RectF(this.handleSize, this.handleSize, w - this.handleSize, h - this.handleSize)
                .contains(ev.getX(), ev.getY()); // 不同于getRawY，其相对于本视图
        moveMode = insideEdge || !enableResize;
        pressed = true;

        // Each edge flag is tested separately, so a touch at (10,10) with a handle of 48 grabs
        // both the left and top edges.
        resizeLeft = ev.getX() < this.handleSize;
        resizeRight = ev.getX() > (w - this.handleSize);
        resizeTop = ev.getY() < this.handleSize;
        resizeBottom = ev.getY() > (h - this.handleSize);
    }

    private void resizeFromGesture()
    {
        MotionEvent ev = gestureHelper.getCurrentEvent();
        // Raw screen coordinates are used because the view moves during the drag, and
        // view-relative ones would shift with it.
        int deltaX = (int) (ev.getRawX() - lastTouchX);
        int deltaY = (int) (ev.getRawY() - lastTouchY);

        lastTouchX = ev.getRawX();
        lastTouchY = ev.getRawY();

        // Nothing move
        if (deltaX == 0 && deltaY == 0) return;

        int w = this.getWidth();
        int h = this.getHeight();

        ViewGroup parent = (ViewGroup) this.getParent();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.getLayoutParams();

        // 计算变化后的值
        int newWidthLeft = w - deltaX;
        int newHeightTop = h - deltaY;
        // 拉伸，以右和下边的滑动
        int newWidthRight = w + deltaX;
        int newHeightBottom = h + deltaY;

        // 容错，计算父容器内以自己左上角作为原点的坐标
        int newLeft = params.leftMargin + deltaX;
        int newTop = params.topMargin + deltaY;

        // 验证容错。
        int _parentW = parent.getWidth();
        int _parentH = parent.getHeight();
        // 注意 计算好view的minWidth
        int minWidth = this.getMinimumWidth();
        int minHeight = this.getMinimumHeight();

        if (this.moveMode) {
            // 拖放（而不是拉伸）。位置调整
            if (newLeft >= edgeMargin && newLeft + w + edgeMargin <= _parentW) {
                params.leftMargin = newLeft;
            }
            if (newTop >= edgeMargin && newTop + h + edgeMargin <= _parentH) {
                params.topMargin = newTop;
            }
        } else {
            // 位移、尺寸调整
            if (resizeLeft && newLeft >= edgeMargin && newWidthLeft >= minWidth) {
                params.leftMargin = newLeft;
                params.width = newWidthLeft;
            }
            if (resizeTop && newTop >= edgeMargin && newHeightTop >= minHeight) {
                params.topMargin = newTop;
                params.height = newHeightTop;
            }
            // Uses the current leftMargin, which a simultaneous left resize may already have
            // changed in this same move.
            if (resizeRight && newWidthRight >= minWidth && params.leftMargin + newWidthRight + edgeMargin <= _parentW) {
                params.width = newWidthRight;
            }
            if (resizeBottom && newHeightBottom >= minHeight && params.topMargin + newHeightBottom + edgeMargin <= _parentH) {
                params.height = newHeightBottom;
            }
        }

        // Applying the params triggers a new layout pass that moves or resizes the view.
        this.setLayoutParams(params);
    }

    public float getEdgeRadius() {
        return edgeRadius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getFocusColor() {
        return this.focusColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public int getUnfocusColor() {
        return unfocusColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path borderPath = new Path();
        // Insets by half the outline so the stroke lies fully inside the bounds: an outline of 8
        // gives a rect of 4..w-4.
        float strokeInset = this.outlineWidth / 2f;
        RectF borderRect = new RectF(strokeInset,
                strokeInset,
                this.getWidth() - strokeInset,
                this.getHeight() - strokeInset);
        borderPath.addRoundRect(borderRect, this.edgeRadius, this.edgeRadius, Path.Direction.CCW);
        borderPath.close();

        if (fillColor != Color.TRANSPARENT) {
            // 设置Paint对象
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(fillColor);
            canvas.drawPath(borderPath, paint);
        }


        // 图层描边
        var strokeColor = pressed ? this.focusColor : unfocusColor;
        if (outlineWidth > 0 && strokeColor != Color.TRANSPARENT) {  // 描边大于0，且描边颜色非透明
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeColor);
            paint.setStrokeWidth(outlineWidth);
            canvas.drawPath(borderPath, paint);
        }

        // Runs after the fill and outline; the children are drawn later, on top of both.
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        getParent().requestDisallowInterceptTouchEvent(true);
        gestureHelper.handleTouch(e);

        // Consumes every touch that reaches this view, which keeps the gesture going through move
        // and up.
        return true;
    }

    /**
     * Takes effect on the next pen-down, when moveMode is decided.
     */
    public void setEnableResize(boolean enableResize) {
        this.enableResize = enableResize;
    }

    /**
     * The color setters store values only and do not invalidate, so the change shows on the next
     * draw.
     */
    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }


    public void setFocusColor(int focusColor) {
        this.focusColor = focusColor;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }

    /**
     * Stored directly as the corner radius in pixels.
     */
    public void setRadiusRelativeSize(float radiusRelativeSize) {
        this.edgeRadius = radiusRelativeSize;
    }

    public void setUnfocusColor(int unfocusColor) {
        this.unfocusColor = unfocusColor;
    }
}
