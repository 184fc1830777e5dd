package com.zenvotro.svggraphics;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns a view's touch events into down, move, up, tap, long-press and pinch callbacks. The event
 * being handled is kept, so callbacks can read it through getCurrentEvent.
 */
public class GestureHelper {

    public interface Callback {
        void onTap(float offsetX, float offsetY);

        void onDown(float offsetX, float offsetY);

        /** The offsets are the movement since the previous event. */
        void onMove(float offsetX, float offsetY);

        void onScale(ScaleGestureDetector detector);

        void onUp(float offsetX, float offsetY);

        void onLongPress(float x, float y);
    }

    private final View view;
    private final Callback callback;
    private final ScaleGestureDetector scaleDetector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private boolean scaleEnabled = true;
    private boolean scaling = false;
    private boolean moved = false;
    private boolean longPressed = false;
    private float downX, downY, lastX, lastY;
    private MotionEvent currentEvent;
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            callback.onLongPress(lastX, lastY);
        }
    };

    public GestureHelper(View view, Callback callback) {
        this.view = view;
        this.callback = callback;
        this.touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                GestureHelper.this.callback.onScale(detector);
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public MotionEvent getCurrentEvent() {
        return currentEvent;
    }

    /** Milliseconds since the current gesture went down. */
    public long getPressDuration() {
        if (currentEvent == null) return 0;
        return currentEvent.getEventTime() - currentEvent.getDownTime();
    }

    public boolean handleTouch(MotionEvent e) {
        currentEvent = e;
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(e);
            // Two fingers belong to the pinch only; the stroke gesture ignores them.
            if (e.getPointerCount() > 1) {
                scaling = true;
                handler.removeCallbacks(longPressTask);
                return true;
            }
        }
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scaling = false;
                moved = false;
                longPressed = false;
                downX = lastX = x;
                downY = lastY = y;
                handler.postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                callback.onDown(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (scaling) break;
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                    handler.removeCallbacks(longPressTask);
                }
                float dx = x - lastX, dy = y - lastY;
                lastX = x;
                lastY = y;
                callback.onMove(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressTask);
                if (scaling) {
                    scaling = false;
                    break;
                }
                callback.onUp(x, y);
                if (!moved && !longPressed && getPressDuration() < ViewConfiguration.getLongPressTimeout()) {
                    callback.onTap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                if (!scaling) callback.onUp(x, y);
                scaling = false;
                break;
            default:
                break;
        }
        return true;
    }
}
