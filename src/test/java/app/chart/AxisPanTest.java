package app.chart;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * Panning the graph moves the origin; the axes' ranges are read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class AxisPanTest {

    @Test
    public void aRangePannedWhollyAboveSixKeepsItsMinimum() {
        Chart chart = new Chart();
        chart.getSettings().setBounds(new RectF(0, 0, 600, 600));
        chart.getXAxis().applyTicks(new AxisTicks("", -6, 6, 2));
        chart.getYAxis().applyTicks(new AxisTicks("", -6, 6, 2));

        // 50 px per unit: the origin 1000 px left of the view and 1000 px below it shows 20..32
        chart.getSettings().setOrigin(new PointF(-1000, 1600));
        assertEquals(20f, chart.getXAxis().createTicks().getMin(), 1e-3);
        assertEquals(32f, chart.getXAxis().createTicks().getMax(), 1e-3);
        assertEquals(20f, chart.getYAxis().createTicks().getMin(), 1e-3);
    }
}
