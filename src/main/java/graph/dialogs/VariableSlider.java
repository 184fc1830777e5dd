/*
 * Shows a small floating panel with a seek bar that sets one named variable in a shared map and
 * notifies a listener on each change. show takes the variable name and starting value from an
 * equation item's result, sets a range of ten either side, and places the panel over the item's
 * view. Tapping the min or max label opens a dialog to change that end of the range. Closing
 * detaches the panel, writes the starting value back into the map, notifies the listener and drops
 * the slider from the static instances list.
 */
package graph.dialogs;

import app.quiz2.DialogUtils;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvotro.nicev.FormDialogBuilder;
import com.gallatec.qualera.R;
import com.zenvotro.nicev.FloatingLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import algebra.ActionResult;
import algebra.Numbers;

import svg.SvgColorUtil;

import app.helpers.BitmapLoader;
import app.callbacks.ResultCallback;
import util.Screen;

public class VariableSlider {

    /**
     * Static registry shared by all sliders: the constructor adds, commit removes, and getItems
     * reads each slider's item, which is null for one never shown.
     */
    public static List instances = new ArrayList();

    private TextView valueText, minText, maxText;
    private SeekBar seekBar;
    private FloatingLinearLayout panel;
    private View closeButton;
    private Map variables;
    private String name = "";
    /**
     * Defaults until show replaces them with ten either side of the starting value.
     */
    private double min = 1, max = 100;
    private EquationItem item = null;
    private double value = 0;
    private double initial = 0;
    private ViewGroup parent;
    /**
     * Receives the slider's EquationItem rather than the number.
     */
    public ResultCallback listener;

    public VariableSlider(ViewGroup parent, Map variables)
    {
        this.parent = parent;
        this.variables = variables;
        buildView();

        instances.add(this);
        buildView();
    }

    private void buildView()
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        panel = (FloatingLinearLayout) inflater.inflate(R.layout.slider_variable_item_layout, parent, false);
        valueText = (TextView) panel.findViewById(R.id.variable_value_text);
        minText = (TextView) panel.findViewById(R.id.minimum_value_text);
        maxText = (TextView) panel.findViewById(R.id.maximum_value_text);
        seekBar = (SeekBar) panel.findViewById(R.id.value_seek_bar);
        closeButton = panel.findViewById(R.id.float_close_button);
        panel.setEnableResize(false);

        closeButton.setOnClickListener(this::onCloseClicked);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from code, rewrites the variable and
                // notifies the listener.
                updateValue(true);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        minText.setOnClickListener(this::onMinClicked);
        maxText.setOnClickListener(this::onMaxClicked);
    }

    public static List getItems()
    {
        List list = new ArrayList();
        for(Object object : instances){
            VariableSlider slider = (VariableSlider) object;
            list.add(slider.getItem());
        }
        return list;
    }

    private void commit()
    {
        // Restores the value from show, so closing the slider undoes its changes in the map.
        value = initial;
        variables.put(name, value);

        if(listener != null){listener.onResult(item);}

        instances.remove(this);
    }

    private void updateValue(boolean notify)
    {
        /// Compute value from seek bar
        double span = max - min;
        value = min + span * seekBar.getProgress() / seekBar.getMax();

        /// Update display
        valueText.setText(String.format("%s = %s", name, Numbers.format(value)));

        /// Update variable map
        variables.put(name, value);

        if(notify){if(listener != null){listener.onResult(item);}}
    }

    private void showRangeDialog(boolean isMin)
    {
        FormDialogBuilder builder = DialogUtils.createStyledDialog(parent.getContext());
        String direction = isMin ? "Min" : "Max";
        // The dialog is prefilled with the current end of the range being edited.
        double current = isMin ? min : max;

        builder.setTitle("Set " + direction + " " + name);

        int size = parent.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small);
        final EditText text = (EditText) builder.addInputBox(direction + " " + name, 1f, size, "" + current, false, "value").getInputBox();

        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Update", (d, w) -> applyRangeInput(text, isMin, d, w));
        builder.show();
    }

    private void onCloseClicked(View view)
    {
        parent.removeView(panel);
        commit();
    }

    private void onMinClicked(View view)
    {
        showRangeDialog(true);
    }

    private void onMaxClicked(View view)
    {
        showRangeDialog(false);
    }

    private void applyRangeInput(EditText text, boolean isMin, DialogInterface dialog, int which)
    {
        String input = text.getText().toString().trim();
        try {
            double val = Double.parseDouble(input);
            // A min is kept only below max and a max only above min, so with range -5 to 15 a min
            // of 20 is ignored; the value is recomputed either way, and input that
            // Double.parseDouble rejects is dropped.
            if(isMin && val < max){
                min = val;
                minText.setText(Numbers.format(val));
            }
            else if(!isMin && val > min){
                max = val;
                maxText.setText(Numbers.format(val));
            }
            updateValue(true);
        } catch (Exception e) {}
    }

    public void setHighlight(boolean highlight)
    {
        if(panel != null && panel.getParent() != null)
        {
            // Acts only while the panel is attached; the value text takes a contrasting colour for
            // the new fill.
            String color = Palette.PLAIN;
            if(highlight){
                color = Palette.HIGHLIGHT;
            }
            final int resolvedColor = SvgColorUtil.resolve(color);
            this.panel.setFillColor(resolvedColor);
            this.panel.invalidate();

            int textColor = BitmapLoader.getContrastColor(resolvedColor);
            valueText.setTextColor(textColor);
        }
    }

    public void show(EquationItem item)
    {
        this.item = item;
        ActionResult result = item.equation.getResult();
        String key = result.left.toString();
        double value = result.right.getValue();

        this.name = key;
        this.initial = value;
        this.value = value;
        // The range is centred on the starting value; 5 gives -5 to 15.
        this.min = value - 10;
        this.max = value + 10;

        /// Update UI
        minText.setText("" + min);
        maxText.setText("" + max);
        // false keeps the listener quiet while the slider is first set up.
        updateValue(false);

        /// Position panel relative to parent
        int[] parentLoc = new int[2];
        int[] buttonLoc = new int[2];

        parent.getLocationOnScreen(parentLoc);
        item.getView().getLocationOnScreen(buttonLoc);

        /// Desired vertical position: just under the button
        int density = (int) (10 * Screen.density());
        int width = item.getView().getWidth() - 2 * density;
        // Capped at screen height; a 1000 pixel item at density 2.5 gives 1000 - 2 * 25 = 950.
        width = Math.min(Screen.height(), width);

        // Centred horizontally in parent; the vertical place uses both views' screen positions, so
        // parent's own offset on screen cancels out.
        int x = (parent.getWidth() - width) / 2;
        int y = (buttonLoc[1] - parentLoc[1]) + density; // offset below button

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = x;
        params.topMargin = y;
        parent.addView(panel, params);
    }

    /** Closes the panel as its close button does. */
    public void close()
    {
        onCloseClicked(closeButton);
    }

    public double getValue()
    {
        return value;
    }

    public EquationItem getItem()
    {
        return this.item;
    }

    public String getName()
    {
        return this.name;
    }
}
