package helpers;

import android.graphics.Color;

/**
 * Hands out the home cards' accent colours in turn, starting again after the last.
 */
public class Term {
    private static final int[] COLORS = {
            Color.parseColor("#3949AB"), Color.parseColor("#00897B"), Color.parseColor("#F4511E"),
            Color.parseColor("#8E24AA"), Color.parseColor("#43A047"), Color.parseColor("#1E88E5"),
            Color.parseColor("#C0CA33"), Color.parseColor("#6D4C41")};

    private int index = 0;

    public int next() {
        return COLORS[index++ % COLORS.length];
    }
}
