/*
 * Lays tabs out as text views in one horizontal row inside a horizontal scroller, keeping them in
 * a list whose positions are the tab indices. select restyles every tab, making only the chosen
 * one bold and coloured. A tap calls select and then reports the index to the listener, while
 * setCurrentTabIndex selects without reporting. The first tab added becomes selected on its own.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ResultCallback;

/**
 * A row of titled tabs, one selected. Tapping a tab selects it and gives its index to listener.
 */
public class NiceTabView extends HorizontalScrollView {
    /**
     * Public and may stay null, in which case a tap only changes the selection.
     */
    public ResultCallback listener = null;

    private final LinearLayout row;
    private final List<TextView> tabs = new ArrayList<>();
    /**
     * -1 until the first tab is added, which lets addTab select tab 0 exactly once.
     */
    private int currentIndex = -1;

    public NiceTabView(Context context) {
        this(context, null);
    }

    public NiceTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void addTab(String title, Bitmap icon) {
        TextView tab = new TextView(getContext());
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tab.setPadding(pad, pad / 2, pad, pad / 2);
        tab.setGravity(Gravity.CENTER);
        tab.setText(title);
        if (icon != null) {
            tab.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), icon), null, null, null);
        }
        // Captured when the tab is added: its position in the list, which stays valid because tabs
        // are only ever appended.
        final int index = tabs.size();
        tab.setOnClickListener(v -> {
            select(index);
            if (listener != null) {
                listener.onResult(index);
            }
        });
        tabs.add(tab);
        row.addView(tab);
        // Only the first tab added triggers this, and it does not notify the listener.
        if (currentIndex < 0) {
            select(0);
        }
    }

    /**
     * Selects the tab with the given title (ignoring case) without telling the listener.
     */
    public void setCurrentTabIndex(String title) {
        for (int i = 0; i < tabs.size(); i++) {
            // Every matching tab is selected in turn, so with repeated titles the last one stays
            // selected; when nothing matches, the selection is unchanged.
            if (tabs.get(i).getText().toString().equalsIgnoreCase(title)) {
                select(i);
            }
        }
    }

    private void select(int index) {
        currentIndex = index;
        for (int i = 0; i < tabs.size(); i++) {
            boolean on = i == index;
            tabs.get(i).setTypeface(null, on ? Typeface.BOLD : Typeface.NORMAL);
            tabs.get(i).setTextColor(on ? Color.parseColor("#1565C0") : Color.DKGRAY);
        }
    }
}
