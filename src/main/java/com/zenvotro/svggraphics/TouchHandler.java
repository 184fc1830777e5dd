package com.zenvotro.svggraphics;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Maps touches on a view to taps, drags (with the movement since the last event) and pinches.
 */
public class TouchHandler {

    public interface Listener {
        void onTap(float x, float y);

        void onDragStart(float x, float y);

        void onDrag(float dx, float dy);

        void onDragEnd(float x, float y);

        void onScale(ScaleGestureDetector detector);

        void onLongPress(float x, float y);
    }

    private final Listener listener;
    private final GestureHelper helper;
    private boolean autoFit = true;
    private boolean dragging = false;

    public TouchHandler(View view, Listener listener) {
        this.listener = listener;
        this.helper = new GestureHelper(view, new GestureHelper.Callback() {
            @Override
            public void onTap(float x, float y) {
                TouchHandler.this.listener.onTap(x, y);
            }

            @Override
            public void onDown(float x, float y) {
                dragging = false;
            }

            @Override
            public void onMove(float dx, float dy) {
                MotionEvent e = helper.getCurrentEvent();
                if (!dragging) {
                    dragging = true;
                    TouchHandler.this.listener.onDragStart(e.getX() - dx, e.getY() - dy);
                }
                TouchHandler.this.listener.onDrag(dx, dy);
            }

            @Override
            public void onScale(ScaleGestureDetector detector) {
                TouchHandler.this.listener.onScale(detector);
            }

            @Override
            public void onUp(float x, float y) {
                if (dragging) TouchHandler.this.listener.onDragEnd(x, y);
                dragging = false;
            }

            @Override
            public void onLongPress(float x, float y) {
                TouchHandler.this.listener.onLongPress(x, y);
            }
        });
    }

    /** Whether the owner fits its content to the view after a gesture; kept for the owner. */
    public void setAutoFit(boolean autoFit) {
        this.autoFit = autoFit;
    }

    public boolean isAutoFit() {
        return autoFit;
    }

    public boolean handleTouch(MotionEvent e) {
        return helper.handleTouch(e);
    }
}
