/*
 * Bottom sheet behaviour whose setLocked flag makes it refuse every nested scroll, so scrolling
 * content inside the sheet cannot start dragging it. Direct touch handling is not overridden and
 * stays with the base class.
 */
package com.qualera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Starts unlocked and is checked each time a nested scroll begins.
     */
    private boolean locked = false;

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public LockableBottomSheetBehavior() {

    }

    /**
     * CoordinatorLayout uses this constructor when the behaviour is named in a layout attribute.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Refuses while locked; otherwise defers to the default behaviour.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        if (this.locked) {
            return false;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }
}
