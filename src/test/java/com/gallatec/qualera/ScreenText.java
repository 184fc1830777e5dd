package com.gallatec.qualera;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What a screen shows a person: the texts of its visible views, in layout order.
 */
public final class ScreenText {
    private ScreenText() {
    }

    public static List<String> of(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    public static List<String> of(Activity activity) {
        return of(activity.getWindow().getDecorView());
    }

    /** The texts of the dialog shown last, or an empty list when none is showing. */
    public static List<String> ofLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return new ArrayList<>();
        return of(dialog.getWindow().getDecorView());
    }

    /** Lets the main looper run for the given time (animations, posted work). */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Taps the middle of the view as a finger would: the touch goes to whatever the window shows
     * there. False when that middle lies off the screen.
     */
    public static boolean tap(Activity activity, View view) {
        ViewGroup window = (ViewGroup) activity.getWindow().getDecorView();
        Rect bounds = new Rect();
        view.getGlobalVisibleRect(bounds);
        Rect whole = new Rect(0, 0, view.getWidth(), view.getHeight());
        window.offsetDescendantRectToMyCoords(view, whole);
        if (!bounds.equals(whole) || whole.right > window.getWidth() || whole.bottom > window.getHeight()) return false;
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, down + 50L * action, action, whole.exactCenterX(), whole.exactCenterY(), 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
