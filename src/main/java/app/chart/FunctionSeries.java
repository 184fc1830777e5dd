package app.chart;

import android.graphics.PointF;

import app.common.ScalarField;

import java.util.ArrayList;
import java.util.List;

/**
 * Samples a ScalarField across the x axis's current range at sampleStep intervals and hands
 * LineSeries a list of point lists. A new list starts at each infinite or NaN result, so
 * LineSeries can leave a gap there. A sample whose evaluation throws is dropped.
 */
public class FunctionSeries extends LineSeries {

    public ScalarField function = null;

    public float sampleStep = 0.1f;

    @Override
    protected List createPoints(AxisTicks xTicks) {

        if (function == null) {
            return new ArrayList<PointF>();
        }

        float min = xTicks.getMin();

        // At least 3 steps, and the loop is inclusive, so there are always at least 4 samples.
        // Example: a range of 2 with step 0.5 gives 4 steps and 5 samples.
        int steps = (int)Math.max(3.0, Math.ceil((xTicks.getMax() - min) / sampleStep));

        float delta = sampleStep;

        List<List<PointF>> points = new ArrayList<>();

        points.add(new ArrayList<PointF>());

        for (int s = 0; s<=steps; s++) {

            float xreal = min + (delta * s);
            float yreal;
            try {
                // Any exception here, including a result that can't be cast to Float, drops just
                // this sample.
                yreal = (Float) function.evaluate(xreal);
                if (Float.isInfinite(yreal) || Float.isNaN(yreal)) {
                    // The non-finite point itself is still appended to the new list. LineSeries
                    // skips it when mapping to pixels.
                    if (points.get(points.size()-1).size() > 0) {
                        points.add(new ArrayList<PointF>());
                    }
                }

            } catch (Exception ex) {
                continue;
            }
            points.get(points.size()-1).add(new PointF(xreal, yreal));
        }

        return points;
    }
}
