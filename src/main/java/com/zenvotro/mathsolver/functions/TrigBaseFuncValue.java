package com.zenvotro.mathsolver.functions;

import math.Atom;

/**
 * Base of the trigonometric functions, which read their argument in the current angle mode.
 */
public abstract class TrigBaseFuncValue extends MathBaseFuncValue {

    /** True when angles are in degrees (Atom's angle mode). */
    public boolean IsAngleDegree() {
        return Atom.angleMode == Atom.AngleMode.DEGREE;
    }
}
