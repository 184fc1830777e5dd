package graph.dialogs;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.zenvotro.nicev.DrawGroupView;
import com.zenvotro.nicev.DrawInputView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import algebra.ActionResult;
import algebra.AttemptRecord;
import algebra.Numbers;
import math.Equation;
import ml.TokenizerModel;
import svg.SvgFont;

/**
 * Turns the note's written lines into math. When a line's pen lifts, the handwriting model reads
 * its strokes as text, which becomes an Equation shown (as TeX) on the web page. Lines of the form
 * "a = 3" give the variables; from a line's menu the user opens a slider for such a variable,
 * plots a line in the graph editor, or has its result written after it in the note's font.
 */
public class NoteRenderer {

    /** Note background colours. */
    public static String darkColor = "#303030";
    public static String lightColor = "#F5F5F5";

    /** setMode: take back the last stroke. */
    public static final int MODE_UNDO = 1;
    /** setMode: write with the pen (the standing mode). */
    public static final int MODE_WRITE = 6;

    /** Lines are read only when the app is activated. */
    public boolean activated = false;

    private final ViewGroup root;
    private final DrawGroupView drawView;
    private final TokenizerModel model;
    private final SvgFont font;
    private final WebView webView;
    private final GraphEditor graphEditor;
    private final Map<DrawInputView, EquationItem> items = new LinkedHashMap<>();
    private final Map<String, Double> variables = new HashMap<>();
    private int mode = MODE_WRITE;
    private boolean dark = true;

    public NoteRenderer(ViewGroup root, DrawGroupView drawView, TokenizerModel model, SvgFont font, WebView webView) {
        this.root = root;
        this.drawView = drawView;
        this.model = model;
        this.font = font;
        this.webView = webView;
        this.graphEditor = new GraphEditor(root, variables);
        drawView.setOnPenUpEvent(sender -> readLine((DrawInputView) sender));
    }

    public void setMode(int mode) {
        if (mode == MODE_UNDO) {
            drawView.undo();
            return;
        }
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Wipes the note: lines, variables, sliders and graph. */
    public void clear() {
        closeSliders();
        for (EquationItem item : items.values()) graphEditor.removeItem(item);
        items.clear();
        variables.clear();
        drawView.clear();
        renderPage();
    }

    public void setDark(boolean dark) {
        this.dark = dark;
        drawView.setColors(dark ? darkColor : lightColor, dark ? "#F5F5F5" : "#202020");
        runScript("setDark(" + dark + ")");
        graphEditor.setLightTheme(!dark);
    }

    public void release() {
        model.close();
    }

    private void closeSliders() {
        for (Object o : new java.util.ArrayList(VariableSlider.instances)) {
            ((VariableSlider) o).close();
        }
    }

    // region reading

    /** Reads a line again after its strokes changed. */
    private void readLine(DrawInputView line) {
        if (!activated) return;
        if (!line.hasDrawnStroke()) {
            EquationItem gone = items.remove(line);
            if (gone != null) graphEditor.removeItem(gone);
        } else {
            Equation equation = new Equation(model.predict(line.strokes));
            EquationItem item = items.get(line);
            if (item == null) items.put(line, new EquationItem(equation, line));
            else item.equation = equation;
        }
        updateVariables();
        refresh();
    }

    /** Values of the "a = 3" lines, except for variables a slider is holding. */
    private void updateVariables() {
        Set<String> kept = new HashSet<>();
        for (Object o : VariableSlider.instances) kept.add(((VariableSlider) o).getName());
        for (EquationItem item : items.values()) {
            if (!item.equation.isAssignment()) continue;
            String name = item.equation.getResult().left.toString();
            kept.add(name);
            boolean held = false;
            for (Object o : VariableSlider.instances) {
                if (name.equals(((VariableSlider) o).getName())) held = true;
            }
            if (!held) variables.put(name, item.equation.getResult().right.getValue());
        }
        variables.keySet().retainAll(kept);
    }

    private void refresh() {
        if (graphEditor.isShowing()) graphEditor.refresh();
        renderPage();
    }

    /** Sends the lines, in note order, to the page as TeX. */
    private void renderPage() {
        if (!activated) return;
        JSONArray lines = new JSONArray();
        try {
            for (DrawInputView line : drawView.getLines()) {
                EquationItem item = items.get(line);
                if (item == null) continue;
                JSONObject o = new JSONObject();
                o.put("tex", item.equation.toLatex());
                o.put("text", item.equation.toString());
                o.put("valid", item.equation.isValid());
                lines.put(o);
            }
        } catch (Exception e) {
            return;
        }
        runScript("setNote(" + lines + ")");
    }

    private void runScript(String script) {
        if (activated) webView.evaluateJavascript(script, null);
    }
    // endregion

    // region line menu

    /** Variable: a slider for "a = 3"; a line in x or y goes to (or leaves) the graph. */
    public void selectStroke(DrawInputView view) {
        EquationItem item = items.get(view);
        if (item == null) {
            say("Write something on this line first");
            return;
        }
        if (item.equation.isAssignment()) {
            VariableSlider slider = new VariableSlider(root, variables);
            slider.listener = value -> refresh();
            slider.show(item);
        } else if (item.equation.isPlottable() || (item.equation.isSingleVariable() && item.equation.isValid())) {
            graphEditor.toggleItem(item);
        } else {
            say("This line is neither a variable nor a graph");
        }
    }

    /** Result: the value of the line's expression is written after it, as "=value". */
    public void insertStroke(DrawInputView view) {
        EquationItem item = items.get(view);
        if (item == null) {
            say("Write something on this line first");
            return;
        }
        ActionResult result = item.equation.getResult();
        AttemptRecord side = null;
        if (item.equation.isSingleVariable()) side = result.left;
        else if (result.left.getNode() != null && result.left.getNode().isVariable()) side = result.right;
        if (side == null || !side.isValid()) {
            say("Nothing to compute on this line");
            return;
        }
        double value = side.evaluate(variables);
        if (Double.isNaN(value)) {
            say("Give the variables values first (for example a = 3)");
            return;
        }
        RectF written = view.getStrokeBounds();
        float capHeight = Math.max(8, Math.min(written.height(), view.getHeight() * 0.6f));
        float gap = capHeight * 0.4f;
        List<List<Point>> strokes = font.layout("=" + Numbers.format(value), written.right + gap, written.top, capHeight);
        drawView.appendStrokes(view, strokes);
    }

    public void removeStroke(DrawInputView view) {
        EquationItem item = items.remove(view);
        if (item != null) graphEditor.removeItem(item);
        drawView.removeLine(view);
        updateVariables();
        refresh();
    }

    public void copyStroke(DrawInputView view) {
        drawView.copyLine(view);
    }

    public void moveStroke(DrawInputView view) {
        drawView.moveLineUp(view);
        renderPage();
    }
    // endregion

    private void say(String message) {
        Toast.makeText(root.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
