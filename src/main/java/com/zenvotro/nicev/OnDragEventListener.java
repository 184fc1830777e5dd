package com.zenvotro.nicev;

/**
 * Told when a point of a view is dragged, with the movement since the last event.
 */
public interface OnDragEventListener {
    void onDrag(float x, float y, float dx, float dy);
}
