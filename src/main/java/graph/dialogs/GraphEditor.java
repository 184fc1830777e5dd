/*
 * Keeps a list of equation items and draws them in a floating, resizable graph panel that is
 * created on demand. addItem, removeItem and toggleItem change the list and call refresh. refresh
 * creates the panel if it is not attached, clears every series and rebuilds one per plottable item
 * according to which of x and y its result involves. Values for other named variables come from
 * the variables map, copied for each plot function at refresh time. Removing the last item or
 * pressing close detaches the panel and empties the list; the panel's tool buttons open a settings
 * dialog or share a rendered image.
 */
package graph.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.chart.AxisTicks;
import app.chart.BoundaryMode;
import app.chart.Chart;
import app.chart.ContourRenderer;
import app.chart.Expression;
import app.chart.FunctionSeries;
import app.chart.ThresholdLine;
import app.helpers.AppConfig;
import app.helpers.ImageShare;
import app.quiz2.DialogUtils;

import com.gallatec.qualera.R;
import com.zenvotro.graph.GraphView;
import com.zenvotro.nicev.FormDialogBuilder;
import com.zenvotro.nicev.FloatingLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import algebra.ActionResult;
import algebra.AttemptRecord;
import algebra.Comparison;
import algebra.Numbers;

import util.Screen;

import validation.Constants;
import validation.Equation;

public class GraphEditor {

    private FloatingLinearLayout panel;
    private GraphView graphView;
    private View closeButton;
    /**
     * Raw list of EquationItem; the contains checks keep each item in it at most once.
     */
    private List items = new ArrayList();
    /**
     * Name-to-value map read when plotting; the plot functions work on copies of it, never on the
     * map itself.
     */
    private Map variables;
    private boolean lightTheme = true;
    private ViewGroup parent;

    public GraphEditor(ViewGroup parent, Map variables)
    {
        this.parent = parent;
        this.variables = variables;
    }

    public void addItem(EquationItem item)
    {
        // Adding an item that is already listed still redraws.
        if(!items.contains(item)){items.add(item);}
        refresh();
    }

    public void toggleItem(EquationItem item)
    {
        if(!items.contains(item)){addItem(item);}else{removeItem(item);}
    }

    public boolean isShowing()
    {
        // False before the first refresh and after close, when panel is null, and also while the
        // view is detached from its parent.
        if(panel == null){return false;}
        return panel.getParent() != null;
    }

    public void removeItem(EquationItem item)
    {
        if(items.contains(item))
        {
            items.remove(item);
            // An emptied list takes the panel down instead of leaving an empty graph.
            if(items.isEmpty()){removePanel();}else{refresh();}
        }
    }

    private void removePanel()
    {
        // Clearing items here means that after a close the next addItem starts with just that
        // item.
        parent.removeView(panel);
        items.clear();
        panel = null;
    }

    public void setLightTheme(boolean light)
    {
        // No-op while hidden; lightTheme is not stored either, and a new panel always starts with
        // applyTheme(true).
        if(!isShowing()){return;}

        lightTheme = light;
        graphView.getGraph().applyTheme(lightTheme);

        // The background is read back after the theme is applied, so the frame matches the chart.
        int backgroundColor = graphView.getGraph().getBackgroundColor();
        panel.setFillColor(backgroundColor);

        graphView.refresh();
        panel.invalidate();
    }

    public void refresh()
    {
        // Creating first guarantees graphView exists; an attached panel is reused and keeps its
        // title, axis and shading settings.
        createPanel();
        graphView.getGraph().getSeries().clear();
        // Starts at -1 and goes up only when an item gets a series, so plotted items take colours
        // 0, 1, 2 in order and skipped items leave no gaps.
        int colorIndex = -1;
        for(EquationItem item : (List<EquationItem>) items) {
            ActionResult result = item.equation.getResult();
            /// draw equation, example y = 2x + 5
            if (item.equation.isSingleVariable() && result.isYOnly()) {
                colorIndex++;
                addExpressionCurve(result.left, colorIndex, result.getComparison());
            }
            /// chart generation
            else if (item.equation.isPlottable()) {
                if(result.isXOnly()){
                    colorIndex++;
                    AttemptRecord record = result.getRecord("x");
                    addVariableCurve("x", record, colorIndex, result.getComparison());
                }else if(result.isYOnly()){
                    colorIndex++;
                    AttemptRecord record = result.getRecord("y");
                    addExpressionCurve(record, colorIndex, result.getComparison());
                }else if(result.isXAndY()){
                    colorIndex++;
                    addDifferenceCurve(result, colorIndex);
                }
            }
        }
        graphView.refresh();
    }

    private void addVariableCurve(String variableName, AttemptRecord record, int colorIndex, Comparison comparison)
    {
        List rightVariables = record.getVariables();
        // With any name on the right, it is a number only if it does not contain the
        // variable itself and every name has a value in variables.
        if(rightVariables.size() > 0){
            boolean contains = rightVariables.contains(variableName);
            boolean allKnown = true;
            if(!contains){
                for(Object name : rightVariables){
                    if(!variables.containsKey(name)){
                        allKnown = false;
                        break;
                    }
                }
            }

            if(contains || !allKnown){
                /// not a constant → labelled series without a plot function
                FunctionSeries fn = new FunctionSeries();
                fn.setLineColor(Expression.colorFor(colorIndex));
                graphView.getGraph().getSeries().add(fn);
                fn.label = variableName + " = " + record.toString();
                return;
            }
        }

        // Reached with no names on the right, or with names that are all known and exclude the
        // variable, so the value is fixed; for example x = a + 1 with a at 2 evaluates to 3.
        double value = record.evaluate(variables);
        float given = (float) value;

        /// variable = constant → draw as a threshold line
        ThresholdLine mn = new ThresholdLine(given);
        mn.setLineColor(Expression.colorFor(colorIndex));
        // Line width of 2 dp converted to pixels; the other curve types use the same width.
        mn.setLineWidth(Screen.density() * 2.0f);
        mn.setShowPoints(false);
        // Strict comparisons are dashed and inclusive ones solid, so x > 3 and x >= 3 both shade
        // the greater side but only the first is dashed.
        if (comparison.equals(Comparison.GreaterThan) || comparison.equals(Comparison.LessThan)) {
            mn.setDashIntervals(new float[]{6, 6});
        }

        if (comparison.equals(Comparison.GreaterThan) || comparison.equals(Comparison.GreaterThanOrEqual)) {
            mn.fillMode = BoundaryMode.GreaterThan;
        } else if (comparison.equals(Comparison.LessThan) || comparison.equals(Comparison.LessThanOrEqual)) {
            mn.fillMode = BoundaryMode.LessThan;
        }

        graphView.getGraph().getSeries().add(mn);
        mn.label = variableName + " = " + record.toString();
    }

    /**
     * Plots an equation in both x and y through a function of the pair giving left minus right;
     * for x^2 + y^2 = 4 the point (1, 1) gives 2 - 4 = -2.
     */
    private void addDifferenceCurve(ActionResult result, int colorIndex)
    {
        List rightVariables = result.getVariableNames();

        // True only when both x and y appear, and any other name missing from variables turns it
        // false; without a function the series still carries a colour and a label.
        boolean containBase = rightVariables.contains("x") && rightVariables.contains("y");

        for(String name : (List<String>) rightVariables) {
            if(!(containBase && (name.equals("x") || name.equals("y")))) {
                if(!variables.containsKey(name)){
                    containBase = false;
                }
            }
        }

        boolean isValid = containBase && result.left.isValid() && result.right.isValid();

        ContourRenderer fn = new ContourRenderer();
        if(isValid) {
            // Copy taken now: later changes to variables reach the plot only through another
            // refresh, and evalDifference overwrites x and y in this copy at every sample.
            Map localVars = new HashMap(variables);
            fn.function = value -> evalDifference(localVars, "x", "y", result, (Float[]) value);
        }
        fn.setLineColor(Expression.colorFor(colorIndex));
        fn.setLineWidth(Screen.density() * 2.0f);
        fn.setShowPoints(false);

        Comparison comparison = result.getComparison();
        if (comparison.equals(Comparison.GreaterThan) || comparison.equals(Comparison.LessThan)) {
            fn.setDashIntervals(new float[]{6, 6});
        }

        if (comparison.equals(Comparison.GreaterThan) || comparison.equals(Comparison.GreaterThanOrEqual)) {
            fn.fillMode = BoundaryMode.GreaterThan;
        } else if (comparison.equals(Comparison.LessThan) || comparison.equals(Comparison.LessThanOrEqual)) {
            fn.fillMode = BoundaryMode.LessThan;
        }

        graphView.getGraph().getSeries().add(fn);
        fn.label = result.toString();
    }

    /**
     * Writes the sample pair into vars as doubles, x from pair[0] and y from pair[1], then returns
     * left minus right narrowed to float.
     */
    private static Float evalDifference(Map vars, String xVar, String yVar,
                                        ActionResult result, Float[] pair) {

        vars.put(xVar, (double) pair[0]);
        vars.put(yVar, (double) pair[1]);

        double lhs = result.left.evaluate(vars);
        double rhs = result.right.evaluate(vars);

        return Double.valueOf(lhs - rhs).floatValue();
    }


    /**
     * Chooses the input variable: a single name is used whatever it is, several names need x among
     * them with every other name known, and no names means a constant that gives the same value at
     * every input. For example [x, a] with a known plots against x, while [a, b] gets no plot
     * function.
     */
    private void addExpressionCurve(AttemptRecord record, int colorIndex, Comparison comparison)
    {
        List rightVariables = record.getVariables();

        String variable;
        boolean containBase = false;

        if(rightVariables.size() == 1){
            variable = (String) rightVariables.get(0);
            containBase = true;
        }else if(rightVariables.size() > 1) {
            variable = "x";
            if(rightVariables.contains(variable)){
                containBase = true;
                for(Object object : rightVariables){
                    String name = (String) object;
                    if(name.equals(variable)){continue;}

                    if(variables.containsKey(name)){continue;}
                    containBase = false;
                    break;
                }
            }
        }else{
            variable = "";
            /// its a constant
            containBase = true;
        }

        boolean isValid = containBase && record.isValid();

        FunctionSeries fn = new FunctionSeries();
        if(isValid) {
            final String varName = variable;
            // Private copy per series, so samples written by evalWithValue never reach the shared
            // map.
            Map localVars = new HashMap(variables);
            fn.function = xValue -> evalWithValue(localVars, varName, record, (Float) xValue);
        }
        fn.setLineColor(Expression.colorFor(colorIndex));
        fn.setLineWidth(Screen.density() * 2.0f);
        fn.setShowPoints(false);
        if (comparison.equals(Comparison.GreaterThan) || comparison.equals(Comparison.LessThan)) {
            fn.setDashIntervals(new float[]{6, 6});
        }

        if (comparison.equals(Comparison.GreaterThan) || comparison.equals(Comparison.GreaterThanOrEqual)) {
            fn.fillMode = BoundaryMode.GreaterThan;
        } else if (comparison.equals(Comparison.LessThan) || comparison.equals(Comparison.LessThanOrEqual)) {
            fn.fillMode = BoundaryMode.LessThan;
        }

        graphView.getGraph().getSeries().add(fn);
        fn.label = "y " + ActionResult.formatComparison(comparison, "=") + " " + record.toString();
    }

    /**
     * Puts the sampled input into the copy as a double, overwriting the previous sample, and
     * evaluates the record with it.
     */
    private static Float evalWithValue(Map vars, String varName, AttemptRecord record, Float value) {
        vars.put(varName, (double) value);
        return (float) record.evaluate(vars);
    }


    private void createPanel()
    {
        // An attached panel is reused; otherwise a new one is built, so a closed panel's title,
        // axis limits and theme are not carried over.
        if(isShowing()){return;}

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        panel = (FloatingLinearLayout) inflater.inflate(R.layout.graph_editor_layout, parent, false);
        graphView = (GraphView) panel.findViewById(R.id.graph_editor_preview);
        closeButton = panel.findViewById(R.id.float_close_button);

        panel.setEnableResize(true);

        Context context = parent.getContext();
        graphView.getGraph().getSettings().setTickLabelTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        graphView.getGraph().getSettings().setTitleTextSize(context.getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        // Every new panel starts in the light theme with both axes given AxisTicks("", -6, 6, 2)
        // and no grid lines.
        graphView.getGraph().applyTheme(true);
        graphView.getGraph().getYAxis().applyTicks(new AxisTicks("", -6, 6, 2));
        graphView.getGraph().getXAxis().applyTicks(new AxisTicks("", -6, 6, 2));
        graphView.getGraph().getYAxis().setShowGrid(false);
        graphView.getGraph().getXAxis().setShowGrid(false);
        graphView.setPreserveRatio(true);

        /// add tools
        closeButton.setOnClickListener(this::onCloseClicked);
        panel.findViewById(R.id.float_export_button).setOnClickListener(this::onExportClicked);
        panel.findViewById(R.id.float_settings_button).setOnClickListener(this::onSettingsClicked);

        Screen.density();

        /// add panel and put it in the center
        int size = (int) (0.75f * Math.min(Screen.width(), Screen.height()));
        int x = (Screen.width() - size) / 2;
        int y = (Screen.height() - size) / 2;
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
        params.leftMargin = x;
        params.topMargin = y;
        parent.addView(panel, params);
    }

    private void showSettingsDialog()
    {
        /// graph setting
        final Chart graph = graphView.getGraph();

        // Used only to test the limit fields with isNumber, configured with a Constants range of
        // minus to plus one billion.
        final Equation textEquation = new Equation("Value", false, true);
        // The current ticks supply the prefilled limit values.
        final AxisTicks xTicks = graph.getXAxis().createTicks();
        final AxisTicks yTicks = graph.getYAxis().createTicks();
        textEquation.add(new Constants(-1000000000.0d, +1000000000.0d, false, ""));

        int textSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.text_size_small);
        FormDialogBuilder dialog = DialogUtils.createStyledDialog(parent.getContext());
        dialog.setTitle("Graph Settings");
        dialog.setNegativeButton("Cancel", null);

        final EditText textGraphTitle = (EditText) dialog.addInputBox("Title", 1.0f, textSize, graph.getDescription(), true, "").getInputBox();
        final EditText textXLabel = (EditText) dialog.addInputBox("X-axis Label", 1.0f, textSize, graph.getXAxis().getTitle(), true, "").getInputBox();
        final EditText textYLabel = (EditText) dialog.addInputBox("Y-axis Label", 1.0f, textSize, graph.getYAxis().getTitle(), true, "").getInputBox();

        dialog.addLineText(1.0f, "X-Axis Limit", true, "");
        String val = Numbers.format(xTicks.getMin());
        final EditText textSliderLimitLower = (EditText) dialog.addInputBox("Min X", 0.5f, textSize, val, false, "").getInputBox();

        val = Numbers.format(xTicks.getMax());
        final EditText textSliderLimitUpper = (EditText) dialog.addInputBox("Max X", 0.5f, textSize, val, false, "").getInputBox();

        dialog.addLineText(1.0f, "Y-Axis Limit", true, "");
        val = Numbers.format(yTicks.getMin());
        final EditText textSliderLimitLowerY = (EditText) dialog.addInputBox("Min Y", 0.5f, textSize, val, false, "").getInputBox();

        val = Numbers.format(yTicks.getMax());
        final EditText textSliderLimitUpperY = (EditText) dialog.addInputBox("Max Y", 0.5f, textSize, val, false, "").getInputBox();

        final CheckBox boxMajorLine = DialogUtils.createCheckBox(parent.getContext(), "Show Major Line", graph.getXAxis().isShowGrid());
        dialog.addView(boxMajorLine, 1f, true);

        final CheckBox boxMinorLine = DialogUtils.createCheckBox(parent.getContext(), "Show Minor Line", graph.getXAxis().isShowDashLines());
        dialog.addView(boxMinorLine, 1f, true);

        String wantedText = "Shade Wanted Region";
        String unwantedText = "Shade Unwanted Region";
        String[] shadeList = {wantedText, unwantedText};
        // Index 0 is the wanted option, matching the position check in the Save handler.
        String defaultShade = shadeList[graph.getSettings().isShadeWanted() ? 0 : 1];
        final Spinner shadeSpinner = (Spinner) dialog.addSpinner("Inequality Shading Option", 1f, textSize, shadeList, defaultShade, true, "").getInputBox();

        dialog.setPositiveButton("Save", (d, w) -> {
            graph.setDescription(textGraphTitle.getText().toString().trim());
            graph.getXAxis().setTitle(textXLabel.getText().toString());
            graph.getYAxis().setTitle(textYLabel.getText().toString());

            float lowerX;
            // Fields failing isNumber get sentinels, Float.MIN_VALUE for a lower limit and
            // Float.MAX_VALUE for an upper one, which the checks below treat as unset.
            if(textEquation.isNumber(textSliderLimitLower.getText().toString())){
                lowerX = Float.valueOf(textSliderLimitLower.getText().toString().trim());
            }else{
                lowerX = Float.MIN_VALUE;
            }
            float limitXUpper;
            if(textEquation.isNumber(textSliderLimitUpper.getText().toString())){
                limitXUpper = Float.valueOf(textSliderLimitUpper.getText().toString().trim());
            }else{
                limitXUpper = Float.MAX_VALUE;
            }
            float limitYLower;
            if(textEquation.isNumber(textSliderLimitLowerY.getText().toString())){
                limitYLower = Float.valueOf(textSliderLimitLowerY.getText().toString().trim());
            }else{
                limitYLower = Float.MIN_VALUE;
            }
            float limitYUpper;
            if(textEquation.isNumber(textSliderLimitUpperY.getText().toString())){
                limitYUpper = Float.valueOf(textSliderLimitUpperY.getText().toString().trim());
            }else{
                limitYUpper = Float.MAX_VALUE;
            }

            /// only apply limits that are set and in order
            if(lowerX != Float.MIN_VALUE && limitXUpper != Float.MAX_VALUE && lowerX < limitXUpper){
                // Ticks are created for the range and then given the entered ends, so entering 0
                // and 7 yields an axis from 0 to 7 whatever spacing create chose.
                final AxisTicks ticks = AxisTicks.create(lowerX, limitXUpper, 10, true);

                ticks.setMin(lowerX);
                ticks.setMax(limitXUpper);

                graph.getXAxis().applyTicks(ticks);
            }
            if(limitYLower != Float.MIN_VALUE && limitYUpper != Float.MAX_VALUE && limitYLower < limitYUpper){
                final AxisTicks ticksY = AxisTicks.create(limitYLower, limitYUpper, 10, true);

                ticksY.setMin(limitYLower);
                ticksY.setMax(limitYUpper);

                graph.getYAxis().applyTicks(ticksY);
            }

            /// other settings
            graph.getXAxis().setShowGrid(boxMajorLine.isChecked());
            graph.getYAxis().setShowGrid(boxMajorLine.isChecked());
            graph.getXAxis().setShowDashLines(boxMinorLine.isChecked());
            graph.getYAxis().setShowDashLines(boxMinorLine.isChecked());

            /// shade option for inequalities
            boolean shadeWanted = true;
            if(shadeSpinner.getSelectedItemPosition() != 0){
                shadeWanted = false;
            }
            graph.getSettings().setShadeWanted(shadeWanted);

            /// redraw graph
            graphView.refresh();
        });
        dialog.show();
    }

    private void exportImage()
    {
        Chart graph = graphView.getGraph();
        int width = graphView.getWidth();
        int height = graphView.getHeight();
        // Renders at twice the view's pixel size, independent of the on-screen view; the bitmap
        // is doubled too, so the scaled chart fits it whole.
        Bitmap image = graph.renderBitmap(new RectF(0, 0, width, height), width * 2, height * 2, 2.0f);
        // Shares the rendered bitmap with a caption built from AppConfig.appName.
        ImageShare.share(graphView.getContext(), image, "Generated From " + AppConfig.appName + " Science Note");
    }

    private void onCloseClicked(View view)
    {
        removePanel();
    }

    private void onExportClicked(View view)
    {
        exportImage();
    }

    private void onSettingsClicked(View view)
    {
        showSettingsDialog();
    }
}
