/*
 * Gives a text label a fixed-colour rounded background and padding, set up in the constructor so
 * that both the code and the layout constructor produce the same look.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text label on a rounded, softly filled background.
 */
public class NiceRoundLabel extends AppCompatTextView {

    public NiceRoundLabel(Context context) {
        this(context, null);
    }

    public NiceRoundLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#F0F4F8"));
        // A 12 dp corner radius in pixels, e.g. 24 px at density 2.
        background.setCornerRadius(12 * density);
        setBackground(background);
        // 6 dp vertically and twice that at the sides; the int cast truncates, so density 1.5
        // gives 9 px and 18 px.
        int pad = (int) (6 * density);
        setPadding(2 * pad, pad, 2 * pad, pad);
        setGravity(Gravity.CENTER_VERTICAL);
    }
}
