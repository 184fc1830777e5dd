/*
 * Holds an axis's value range and tick step, and derives rounded ranges from data. create widens a
 * data range by one step on each side and snaps both ends to whole multiples of a rounded step.
 * zoom shrinks or grows the range about its centre and then adjusts the step once by a factor of
 * two. The setters refuse any value that would leave min at or above max, or a step at or below
 * zero.
 */
package app.chart;

public class AxisTicks {
    String label = "";
    float min = -2;
    float max = 8;
    float step = 1;

    public static AxisTicks create(float min, float max, int ticks, boolean boundaryAtZero) {

        // Aims for a step near the span over 0.6 times the tick count. Example: min 0, max 10 and
        // ticks 5 give 10 / 3 ≈ 3.33, so digits is 0, stp is 3.33 and the step is 4. That makes
        // lower −4, upper 14, newMin −4 and newMax round(3.5) × 4 = 16.
        float wid = (max-min)/(0.6f*ticks);

        // When min equals max the span is empty, and the default range of −2 to 6 with step 1 is
        // returned.
        if (wid==0) {
            return new AxisTicks();
        }

        double digits = Math.floor(Math.log10(wid));

        double remove = Math.pow(10.0, digits);

        double stp = wid / remove;

        double digitDupe;

        // Round the step up to 1, 2, 4, 5 or 10 times a power of ten.
        if (stp > 5.0) {

            digitDupe = 10 * Math.pow(10.0, digits);

        } else {
            if (stp > 4.0) {

                digitDupe = 5 * Math.pow(10.0, digits);

            } else if (stp > 2.0) {

                digitDupe = 4 * Math.pow(10.0, digits);

            } else if (stp > 1.0) {

                digitDupe = 2 * Math.pow(10.0, digits);

            } else {

                digitDupe = Math.pow(10.0, digits);

            }
        }

        float step = (float)digitDupe;

        float lower = min - step;

        // Tries up to two more steps down and keeps the result only if it reaches zero or below.
        // Example: lower 6 with step 4 goes to 2 and then −2, so newMin becomes floor(−0.5) × 4 =
        // −4. Lower 16 only reaches 8, so it stays 16.
        if ((boundaryAtZero)&&(lower>=0)) {
            float snap = lower;
            for (int i = 0; i < 2; i++) {
                snap -= step;
                if (snap < 0.0f) {
                    break;
                }
            }
            if (snap<=0.0f) {
                lower = snap;
            }
        }

        float upper = max + step;

        float newMin = ((float) Math.floor(lower / step)) * step;

        float newMax = Math.round(upper / step) * step;

        return new AxisTicks("", newMin, newMax, step);
    }

    public AxisTicks() {
        // The field initializers are overwritten here, so the default range is −2 to 6.
        init("", -2, 6, 1);
    }

    public AxisTicks(String label, float min, float max, float step) {
        init(label, min, max, step);
    }

    private void init(String label, float min, float max, float step) {
        this.label = label;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    /**
     * Counts whole steps in the range, clamped to 1 through 50. For example, −4 to 16 with step 4
     * gives 5.
     */
    public int getTickCount() {
        return  Math.min( Math.max(1, (int)Math.floor((max - min) / step)), 50);
    }

    public float getTickCountFloat() {
        return  Math.min( Math.max(1.0f, (max - min) / step), 50.0f);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }

    public float getMax() {
        return max;
    }

    /**
     * The new max is refused unless it stays above min. To move 0–10 to 20–30, call setMax before
     * setMin.
     */
    public boolean setMax(float max) {
        if (max<=min) {
            return false;
        }
        this.max = max;
        return true;
    }

    public float getMin() {
        return min;
    }

    public boolean setMin(float min) {
        if (min>=max) {
            return false;
        }
        this.min = min;
        return true;
    }

    /**
     * zoomRate above 1 gives a positive expansion and narrows the range. Example: −2 to 8 at rate
     * 1.2 expands by 1, giving −1 to 7. A rate of 2 or more makes min meet or pass max, and
     * getTickCount then clamps to 1.
     */
    public void zoom(float zoomRate, int divisions) {

        float midValue = (max - min);

        float sigValue = (midValue * zoomRate) - midValue;

        float expansion = sigValue / 2;

        this.max -= expansion;
        this.min += expansion;

        // The count is taken once, after resizing. Fewer than 2 steps halves the step; more than
        // divisions doubles it.
        int count = getTickCount();

        if (count < 2) {
            this.step /= 2;
        }

        if (count > divisions) {
            this.step *= 2;
        }
    }

    public float getStep() {
        return step;
    }

    public boolean setStep(float step) {
        if (step<=0) {
            return false;
        }
        this.step = step;
        return true;
    }

    @Override
    public String toString()
    {
        return String.format("label %s : min %s : max %s : step %s", label, min, max, step);
    }
}
