package graph.dialogs;

import android.view.View;

import math.Equation;

/**
 * A written line of the note and the equation it reads as.
 */
public class EquationItem {

    public Equation equation;
    private final View view;

    public EquationItem(Equation equation, View view) {
        this.equation = equation;
        this.view = view;
    }

    /** The line's view, which panels are placed by. */
    public View getView() {
        return view;
    }
}
