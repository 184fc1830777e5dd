/*
 * Shows an alert dialog listing the item strings, as check boxes or as radio choices, backed by a
 * checked array seeded from the initial selection. The list's click handlers keep that array
 * current, and OK collects the ticked names in list order. An empty pick shows a toast and calls
 * cancel instead of onSelected. The setters must be called before show, which reads them once.
 */
package com.zenvotro.nicev;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that picks items from a list: ticks when multiSelect (at least one), else one choice.
 * OK gives the picked items, in list order, to the listener; Cancel calls its cancel.
 */
public class Result {

    public interface OnSelectListener {
        void onSelected(List selected);

        void cancel();
    }

    private final Activity activity;
    private final String title;
    private final List<String> items;
    private final OnSelectListener listener;
    /**
     * Empty by default, so nothing starts ticked; entries are matched against item names with
     * contains.
     */
    private List initialSelection = new ArrayList();
    private String label = "item";
    private int maxCount = 1;
    private boolean multiSelect = false;

    public Result(Activity activity, String title, List<String> items, OnSelectListener listener) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    public void setInitialSelection(List selection) {
        this.initialSelection = selection;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The most items a single-choice list takes (multiSelect lists take any number).
     */
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void show() {
        String[] names = items.toArray(new String[0]);
        final boolean[] checked = new boolean[names.length];
        for (int i = 0; i < names.length; i++) {
            // Ticks each name found in the initial selection.
            checked[i] = initialSelection.contains(names[i]);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
        if (multiSelect) {
            builder.setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked);
        } else {
            // A single-choice list keeps only the first ticked item: with items a, b, c and an
            // initial selection of b and c, first is 1 and c is cleared. When nothing is ticked,
            // first stays -1 and no radio button starts selected.
            int first = -1;
            for (int i = 0; i < checked.length && first < 0; i++) {
                if (checked[i]) {
                    first = i;
                }
            }
            for (int i = first + 1; i < checked.length; i++) {
                checked[i] = false;
            }
            builder.setSingleChoiceItems(names, first, (dialog, which) -> {
                for (int i = 0; i < checked.length; i++) {
                    // Keeps the array one-hot, matching the radio button just chosen.
                    checked[i] = i == which;
                }
            });
        }
        builder.setPositiveButton("OK", (dialog, which) -> {
            List selected = new ArrayList();
            for (int i = 0; i < names.length; i++) {
                if (checked[i]) {
                    selected.add(names[i]);
                }
            }
            // For example, a single-choice list closed with OK before anything was picked ends up
            // here.
            if (selected.isEmpty()) {
                Toast.makeText(activity, "Select at least one " + label, Toast.LENGTH_SHORT).show();
                listener.cancel();
                return;
            }
            listener.onSelected(selected);
        });
        // Cancel reports to the same cancel callback as an empty pick does.
        builder.setNegativeButton("Cancel", (dialog, which) -> listener.cancel());
        builder.show();
    }
}
