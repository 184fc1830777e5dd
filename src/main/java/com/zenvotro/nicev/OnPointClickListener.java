package com.zenvotro.nicev;

/**
 * Told when a point of a view is tapped, with the tap's view coordinates.
 */
public interface OnPointClickListener {
    void onPointClick(float x, float y);
}
