/*
 * Builds an alert dialog whose content is a form laid out row by row. Each add method creates a
 * view, places it in the current horizontal row or a new one with a weight share of the width, and
 * records the input view under its key. getValues walks the recorded views in insertion order and
 * reads each one by its type. create() installs the scrolling form as the dialog's view unless a
 * custom view was set or nothing was added, and swaps in a coloured header when a header colour
 * and a title are set. Accent colour and text size apply only to fields added after they are set.
 */
package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An alert dialog builder that also lays out a form: labelled inputs, spinners, check boxes,
 * texts and other views in rows. Each add method takes the share of the row width the field gets
 * (weight), whether it starts a new row, and a key under which getValues() reports its value. The
 * form can also be used on its own as a layout (getView()).
 */
public class FormDialogBuilder extends AlertDialog.Builder {
    private final Context context;
    private final ScrollView scrollView;
    private final LinearLayout form;
    private LinearLayout currentRow = null;
    /**
     * Keyed input views in the order they were added, so getValues reports in that order; reusing
     * a key replaces the view but keeps the key's first position.
     */
    private final Map<String, View> fields = new LinkedHashMap<>();
    /**
     * Read by wrap when a field is added, so changing it later does not recolour existing boxes.
     */
    private int accentColor = 0xFF303F9F;
    /**
     * 0 leaves the standard title; create() only builds a coloured header when this is non-zero.
     */
    private int headerColor = 0;
    private float textSize = 14;
    private CharSequence title = null;
    /**
     * Set when the caller supplies their own view, so create() does not replace it with the form.
     */
    private boolean customView = false;
    /**
     * Set when the caller supplies their own title view, so create() does not replace it with the
     * coloured header.
     */
    private boolean customTitle = false;
    /**
     * 8 dp in pixels, the base unit for all padding and margins; at density 2.0 it is 16 px.
     */
    private final int gap;

    public FormDialogBuilder(Context context) {
        super(context);
        this.context = context;
        gap = Math.round(8 * context.getResources().getDisplayMetrics().density);
        form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // Sides get twice the vertical padding: with a 16 px gap, 32 px left and right and 16 px
        // top and bottom.
        form.setPadding(gap * 2, gap, gap * 2, gap);
        scrollView = new ScrollView(context);
        scrollView.addView(form, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** The colour of the outlines of focused inputs. */
    public FormDialogBuilder setAccentColor(int color) {
        this.accentColor = color;
        return this;
    }

    /** The background of the title bar. */
    public FormDialogBuilder setHeaderColor(int color) {
        this.headerColor = color;
        return this;
    }

    /** The background of the form. */
    public FormDialogBuilder setBoxColor(int color) {
        form.setBackgroundColor(color);
        return this;
    }

    /** Text size (sp) of the fields added after this call. */
    public FormDialogBuilder setTextSize(float size) {
        this.textSize = size;
        return this;
    }

    /** The form as a view. */
    public View getView() {
        return scrollView;
    }

    private LinearLayout row(boolean newRow) {
        // A new row starts when the caller asks for one or before the very first field; otherwise
        // fields keep sharing the current row.
        if (newRow || currentRow == null) {
            currentRow = new LinearLayout(context);
            currentRow.setOrientation(LinearLayout.HORIZONTAL);
            // A weight sum of 1 makes each weight a fraction of the row width: 0.5 takes half, and
            // weights adding up to less than 1 leave the rest empty.
            currentRow.setWeightSum(1f);
            form.addView(currentRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return currentRow;
    }

    /** Adds a view taking weight of its row's width. */
    public View addView(View view, float weight, boolean newRow) {
        // Width 0 with a weight lets the row split its width by weight alone, ignoring the view's
        // own width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
        // Half a gap on every side, so neighbouring fields end up a full gap apart.
        lp.setMargins(gap / 2, gap / 2, gap / 2, gap / 2);
        row(newRow).addView(view, lp);
        return view;
    }

    private void remember(String key, View input) {
        // A null or empty key still shows the field but leaves it out of getValues.
        if (key != null && key.length() > 0) fields.put(key, input);
    }

    private WrappedInputBox wrap(String label, View input, int minHeight) {
        WrappedInputBox box = new WrappedInputBox(context);
        box.setText(label);
        box.setFocusColor(accentColor);
        // The input fills the box's width.
        box.addView(input, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A size of 0 or less keeps the box at its natural height.
        if (minHeight > 0) box.setMinimumHeight(minHeight);
        return box;
    }

    /** A labelled text input holding value; size is the least height of the box in pixels. */
    public WrappedInputBox addInputBox(String label, float weight, int size, String value, boolean newRow, String key) {
        EditText input = new EditText(context);
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // The multi-line flag lets long text wrap onto further lines instead of scrolling
        // sideways.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // Removes the EditText's own background so that only the wrapping box frames it.
        input.setBackground(null);
        input.setText(value == null ? "" : value);
        WrappedInputBox box = wrap(label, input, size);
        addView(box, weight, newRow);
        // The EditText itself is recorded, not the box, so getValues reads the typed text.
        remember(key, input);
        return box;
    }

    /** A labelled drop-down list of options with value selected. */
    public WrappedInputBox addSpinner(String label, float weight, int size, String[] options, String value, boolean newRow, String key) {
        return addSpinner(label, weight, size, options, value, newRow, key, null);
    }

    public WrappedInputBox addSpinner(String label, float weight, int size, String[] options, String value, boolean newRow, String key,
                                      AdapterView.OnItemSelectedListener listener) {
        Spinner spinner = new Spinner(context);
        // The adapter gets its own list built from the options array.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,
                new ArrayList<>(Arrays.asList(options)));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A value missing from the options, or null, gives -1 and leaves the spinner at its
        // default selection.
        int index = Arrays.asList(options).indexOf(value);
        if (index >= 0) spinner.setSelection(index);
        if (listener != null) spinner.setOnItemSelectedListener(listener);
        WrappedInputBox box = wrap(label, spinner, size);
        addView(box, weight, newRow);
        remember(key, spinner);
        return box;
    }

    public CheckBox addCheckBox(String label, float weight, int size, boolean checked, boolean newRow, String key) {
        CheckBox box = new CheckBox(context);
        box.setText(label);
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        box.setChecked(checked);
        // size is in pixels; 0 or less keeps the natural height.
        if (size > 0) box.setMinimumHeight(size);
        addView(box, weight, newRow);
        remember(key, box);
        return box;
    }

    /** A line of text. */
    public TextView addLabel(float weight, String text, boolean newRow, String key) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setText(text);
        addView(view, weight, newRow);
        // A keyed label is reported by getValues as its current text.
        remember(key, view);
        return view;
    }

    /** A heading with a line beside it. */
    public LineTextView addLineText(float weight, String text, boolean newRow, String key) {
        LineTextView view = new LineTextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER_VERTICAL);
        addView(view, weight, newRow);
        remember(key, view);
        return view;
    }

    /** The fields' values by key: text, the selected option, or "true"/"false". */
    public Map<String, String> getValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, View> e : fields.entrySet()) {
            View v = e.getValue();
            String value;
            // CheckBox is itself a TextView, so it must be tested before the TextView branch or it
            // would report its label instead of true/false.
            if (v instanceof CheckBox) value = String.valueOf(((CheckBox) v).isChecked());
            else if (v instanceof Spinner) {
                Object item = ((Spinner) v).getSelectedItem();
                // A spinner with no options has no selected item and reports "".
                value = item == null ? "" : item.toString();
            } else if (v instanceof TextView) value = ((TextView) v).getText().toString();
            else value = "";
            values.put(e.getKey(), value);
        }
        return values;
    }

    @Override
    public FormDialogBuilder setTitle(CharSequence title) {
        // Kept so that create() can put the same text into the coloured header.
        this.title = title;
        super.setTitle(title);
        return this;
    }

    @Override
    public FormDialogBuilder setTitle(int titleId) {
        // Resolves the resource and goes through the CharSequence overload so the title is
        // recorded as well.
        return setTitle(context.getText(titleId));
    }

    @Override
    public FormDialogBuilder setView(View view) {
        customView = true;
        super.setView(view);
        return this;
    }

    @Override
    public FormDialogBuilder setCustomTitle(View view) {
        customTitle = true;
        super.setCustomTitle(view);
        return this;
    }

    @Override
    public AlertDialog create() {
        // The form becomes the dialog's view only if the caller set no view of their own and at
        // least one field was added.
        if (!customView && form.getChildCount() > 0) super.setView(scrollView);
        // The header replaces the standard title only when a header colour and a title are both
        // set and no custom title view was given; with a 16 px gap it is padded 48 px at the sides
        // and 32 px top and bottom.
        if (headerColor != 0 && title != null && !customTitle) {
            TextView header = new TextView(context);
            header.setText(title);
            header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            header.setTextColor(Color.WHITE);
            header.setBackgroundColor(headerColor);
            header.setPadding(gap * 3, gap * 2, gap * 3, gap * 2);
            super.setCustomTitle(header);
        }
        return super.create();
    }
}
