package quiz;

import android.graphics.Color;

/**
 * Default look for a chart. palette refers to the same array as ChartBuilder.DEFAULT_PALETTE, so
 * changing its elements changes the shared default. firstColor is copied once and does not follow
 * later palette changes.
 */
public class ChartStyle {
    public float lineWidth = 2f;
    public ChartBuilder.LineStyle lineStyle = ChartBuilder.LineStyle.Solid;
    public float offset = 0f;
    public int primaryColor = Color.parseColor("#607D8B");
    public boolean showLabels = false;
    public boolean showValues = false;
    public boolean showGrid = false;
    public float strokeWidth = 3f;
    public float pointSize = 2f;
    public boolean smooth = false;
    public int accentColor = Color.parseColor("#FF5722");
    public boolean animated = false;
    public boolean visible = true;
    public boolean stacked = false;
    public int duration = 500;
    public int firstColor = ChartBuilder.DEFAULT_PALETTE[0];
    public float textSize = 14f;
    public int[] palette = ChartBuilder.DEFAULT_PALETTE;
    public float padding = 0f;
    public boolean bold = false;
    public boolean italic = false;
    public String label = "";
    public float labelSize = 16f;
    public boolean legendVisible = true;
    public float rotation = 0f;
    /**
     * Android alpha runs from 0 to 255, so 255 is fully opaque.
     */
    public int alpha = 255;

    public ChartStyle() {
        super();
    }
}
