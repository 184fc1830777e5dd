package com.zenvotro.nicev;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ResultCallback;
import util.Screen;

/**
 * The note's writing area: a column of DrawInputView lines, one written line each. There is always
 * a blank line at the bottom: writing on it adds the next one. Menu clicks and pen-ups of every
 * line are passed on with the line as sender.
 */
public class DrawGroupView extends LinearLayout {

    private final List<DrawInputView> lines = new ArrayList<>();
    private ResultCallback menuClickListener = null;
    private ResultCallback penUpListener = null;
    private DrawInputView activeLine = null;
    private boolean erasing = false;
    private String fillColor = "#404040";
    private String penColor = "#F5F5F5";
    private final int lineHeight;

    public DrawGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        lineHeight = (int) (72 * Screen.density());
        addLine(0);
    }

    /** Adds a blank line at index and returns it. */
    public DrawInputView addLine(int index) {
        DrawInputView line = new DrawInputView(getContext());
        // Focus keeps quick taps (dots) as strokes and shows the line's border.
        line.setEnableFocus(true);
        line.setEraserMode(erasing);
        line.setFillColor(fillColor);
        line.setPenColor(penColor);
        line.setOnMenuClickEvent(sender -> {
            if (menuClickListener != null) menuClickListener.onResult(sender);
        });
        line.setOnPenUpEvent(sender -> {
            if (penUpListener != null) penUpListener.onResult(sender);
        });
        line.setOnFirstPenDownEvent(sender -> onLineTouched((DrawInputView) sender));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        params.bottomMargin = (int) (4 * Screen.density());
        lines.add(index, line);
        addView(line, index, params);
        return line;
    }

    private void onLineTouched(DrawInputView line) {
        activeLine = line;
        if (lines.indexOf(line) == lines.size() - 1) addLine(lines.size());
    }

    public List<DrawInputView> getLines() {
        return lines;
    }

    /** The line written on last. */
    public DrawInputView getActiveLine() {
        return activeLine;
    }

    /** True switches every line to the eraser, false back to the pen. */
    public void setErasing(boolean erasing) {
        this.erasing = erasing;
        for (DrawInputView line : lines) line.setEraserMode(erasing);
    }

    public boolean isErasing() {
        return erasing;
    }

    public void setOnMenuClickEvent(ResultCallback cb) {
        menuClickListener = cb;
    }

    public void setOnPenUpEvent(ResultCallback cb) {
        penUpListener = cb;
    }

    public void setColors(String fillColor, String penColor) {
        this.fillColor = fillColor;
        this.penColor = penColor;
        for (DrawInputView line : lines) {
            line.setFillColor(fillColor);
            line.setPenColor(penColor);
            line.redraw();
        }
    }

    /** Takes back the last stroke of the line written on last. */
    public void undo() {
        if (activeLine != null) activeLine.undo();
    }

    /** Removes every line, leaving one blank line. */
    public void clear() {
        removeAllViews();
        lines.clear();
        activeLine = null;
        addLine(0);
    }

    /** Removes the line; the blank line at the bottom stays. */
    public void removeLine(DrawInputView line) {
        int index = lines.indexOf(line);
        if (index < 0) return;
        lines.remove(index);
        removeView(line);
        if (activeLine == line) activeLine = null;
        if (lines.isEmpty() || lines.get(lines.size() - 1).hasDrawnStroke()) addLine(lines.size());
    }

    /** A new line under the given one holding a copy of its strokes; returns the copy. */
    public DrawInputView copyLine(DrawInputView line) {
        int index = lines.indexOf(line);
        if (index < 0) return null;
        DrawInputView copy = addLine(index + 1);
        List<List<Point>> strokes = new ArrayList<>();
        for (Object s : line.strokes) {
            List<Point> c = new ArrayList<>();
            for (Object p : (List) s) c.add(new Point((Point) p));
            strokes.add(c);
        }
        appendStrokes(copy, strokes);
        return copy;
    }

    /** Moves the line one place up (the first line goes to the last written place). */
    public void moveLineUp(DrawInputView line) {
        int index = lines.indexOf(line);
        if (index < 0) return;
        int target = index > 0 ? index - 1 : Math.max(0, lines.size() - 2);
        lines.remove(index);
        removeView(line);
        lines.add(target, line);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
        params.bottomMargin = (int) (4 * Screen.density());
        addView(line, target, params);
    }

    /** Adds strokes to a line as if written there, and tells the pen-up listener. */
    public void appendStrokes(DrawInputView line, List<List<Point>> strokes) {
        line.strokes.addAll(strokes);
        line.buildPath(line.penPath);
        line.redraw();
        line.notifyStrokeChanged();
    }
}
