/*
 * Displays a Chart as a touch-driven Android view. The chart is drawn into a bitmap the size of
 * the view, and onDraw copies that bitmap to the top-left corner. Size changes push the new view
 * bounds into the chart settings and re-render. Drags shift the chart origin and pinches zoom both
 * axes, each followed by the optional zoom/pan runnable and a refresh. Every touch is forwarded to
 * a TouchHandler built in initGraph, and the constructor runs initGraph before any layout or touch
 * can reach the view.
 */
package com.zenvotro.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import app.chart.AxisTicks;
import app.chart.Chart;

import com.zenvotro.nicev.OnDragEventListener;
import com.zenvotro.nicev.OnPointClickListener;
import com.zenvotro.svggraphics.TouchHandler;

import svg.Alignment;

public class GraphView extends View {

    /**
     * Created in initGraph and never replaced, so getGraph returns the same instance that the drag
     * and scale handlers change.
     */
    private Chart graph;
    protected Alignment alignment = Alignment.MiddleCenter;
    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGraph();
    }

    protected Matrix transform = new Matrix();
    /**
     * Set in initGraph; onTouchEvent forwards every event to it.
     */
    protected TouchHandler touchHandler = null;

    /**
     * Last rendered frame; it stays null until render completes, and until then onDraw draws
     * nothing.
     */
    Bitmap bitmap = null;
    protected float zoomMin = 0;
    protected float zoomMax = Float.MAX_VALUE;
    /**
     * Checked by onScale; when false a pinch changes nothing and neither the listener nor refresh
     * runs.
     */
    protected boolean zoomEnabled = true;
    /**
     * Checked by onDrag the same way as zoomEnabled.
     */
    protected boolean panEnabled = true;
    /**
     * When true, the base View also sees each touch before the TouchHandler does.
     */
    protected boolean defaultTouchEnabled = true;
    /**
     * Read only once, when initGraph hands it to the TouchHandler.
     */
    protected boolean autoFit = true;
    /**
     * Zoom step in pixels, shared by all instances; onScale splits it between the axes by aspect
     * ratio.
     */
    private static int zoomSpeed = 20;
    private boolean updating = false;
    private boolean locked = false;
    private boolean ready = true;
    private boolean laidOut = true;
    /**
     * Optional callback run after each accepted pan or zoom step, before the refresh.
     */
    private Runnable zoomPanListener = null;

    /**
     * When true, onSizeChanged carries the axis ticks across a resize.
     */
    protected boolean preserveRatio = false;

    /**
     * Always invalidates, so the new bitmap is drawn on the next frame.
     */
    public void refresh() {
        render(true);
    }


    /**
     * Renders the plot onto internal bitmap.
     *
     * @param requestInvalidate Whether the view should be invalidated after rendering
     */
    public void render(boolean requestInvalidate) {
        if (getWidth() < 2 || getHeight() < 2) return; // hidden or not properly laid out

        updating = true;

        Bitmap bitmap;

        // The bitmap uses the measured size, while the early return above checks the laid-out
        // size.
        int requestW = getMeasuredWidth();
        int requestH = getMeasuredHeight();

        RectF bounds = new RectF(
                0,
                0,
                requestW,
                requestH
        );

        // The field is replaced only after rendering returns, so until then onDraw keeps drawing
        // the previous frame.
        bitmap = graph.render(bounds,requestW,requestH);

        this.bitmap = bitmap;

        // With false, the new bitmap appears only when a redraw is triggered elsewhere.
        if (requestInvalidate)
            invalidate();
        updating = false;
    }

    /**
     * Changes the preserving ratio setting.
     *
     * @param preserveRatio The new preserving ratio setting.
     */
    public void setPreserveRatio(boolean preserveRatio) {
        this.preserveRatio = preserveRatio;
    }

    /**
     * Gets current view bounds.
     *
     * @return The current view bounds.
     */
    protected RectF getViewBounds() {
        // Laid-out size with its origin at 0,0; onSizeChanged passes it to the chart as its
        // bounds.
        return new RectF(
                0,
                0,
              (float)  getWidth(),
                (float) getHeight()
        );
    }

    public Chart getGraph() {
        return graph;
    }

    /**
     * Inits internal values.
     */
    protected void initGraph() {
        // The touch listener below reads this chart, so it has to exist before the TouchHandler is
        // built.
        graph = new Chart();
        TouchHandler.Listener listener = new TouchHandler.Listener() {
            @Override
            public void onTap(float x, float y) {
            }

            @Override
            public void onDragStart(float x, float y) {
            }

            @Override
            public void onDrag(float dx, float dy) {
                // Returning here also skips the listener and the refresh.
                if (!panEnabled) return;
                // move the plot origin by the drag distance
                PointF origin = new PointF(graph.getSettings().getOrigin().x + dx,
                        graph.getSettings().getOrigin().y + dy);
                graph.getSettings().setOrigin(origin);
                if (zoomPanListener != null)
                    zoomPanListener.run();
                refresh();
            }

            @Override
            public void onDragEnd(float x, float y) {
            }

            @Override
            public void onScale(ScaleGestureDetector detector) {
                if (!zoomEnabled) return;
                float scaleFactor = detector.getScaleFactor();
                // share the zoom step between the axes by the view's aspect ratio
                int pixelsX = zoomSpeed * getWidth() / Math.max(getWidth(), getHeight());
                int pixelsY = zoomSpeed * getHeight() / Math.max(getWidth(), getHeight());
                // Both axes zoom by the same gesture factor, each with its own pixel step.
                graph.getXAxis().zoom(scaleFactor, pixelsX);
                graph.getYAxis().zoom(scaleFactor, pixelsY);
                if (zoomPanListener != null)
                    zoomPanListener.run();
                refresh();
            }

            @Override
            public void onLongPress(float x, float y) {
                return;
            }
        };

        // The handler is tied to this view and calls back into the listener above; only drag and
        // scale change the chart.
        touchHandler = new TouchHandler(this, listener);
        touchHandler.setAutoFit(autoFit);

    }

    public Runnable getOnZoomPanListener() {
        return zoomPanListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bitmap is drawn unscaled at the top-left corner.
        if (bitmap != null)
            canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        RectF bounds = getViewBounds();
        // If either side is 4 pixels or less the chart bounds stay as they were, but refresh still
        // runs, and render itself returns early below 2 pixels.
        if (Math.min(bounds.width(), bounds.height()) > 4) {
            if (preserveRatio) {
                // Ticks from both axes are captured before the new bounds are set and applied back
                // afterward, y axis first.
                AxisTicks xAxis = graph.getXAxis().createTicks();
                AxisTicks yAxis = graph.getYAxis().createTicks();
                graph.getSettings().setBounds(new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom));
                graph.getYAxis().applyTicks(yAxis);
                graph.getXAxis().applyTicks(xAxis);
            } else {
                graph.getSettings().setBounds(new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom));
            }
        }

        // Re-renders on every size change so the bitmap matches the new size.
        refresh();

    }

    /**
     * Drag events are not supported.
     *
     * @return Always null.
     */
    public OnDragEventListener getOnDragEventListener() {
        return null;
    }

    /**
     * Point clicks are not supported.
     *
     * @return Always null.
     */
    public OnPointClickListener getPointOnClickListener() {
        return null;
    }


    /**
     * Ignored; drag events are not supported.
     *
     * @param listener The listener instance.
     */
    public void setOnDragEventListener(OnDragEventListener listener) {
        return;
    }

    /**
     * Sets the OnZoomPanListener instance.
     *
     * @param listener The new listener instance.
     */
    public void setOnZoomPanListener(Runnable listener) {
        zoomPanListener = listener;
    }

    /**
     * Ignored; point clicks are not supported.
     *
     * @param listener The listener instance.
     */
    public void setPointOnClickListener(OnPointClickListener listener) {
        return;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (defaultTouchEnabled) {
            // The base View handles the event too; its return value is ignored.
            super.onTouchEvent(e);
        }

        // Asks the ancestors not to intercept the rest of this gesture, so drags and pinches keep
        // reaching this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        touchHandler.handleTouch(e);

        // Always consumes the event, so the view goes on receiving the later events of the
        // gesture.
        return true;
    }


}
