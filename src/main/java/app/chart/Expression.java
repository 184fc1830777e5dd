package app.chart;

/**
 * The colours the graph gives its series, in turn.
 */
public class Expression {

    private static final String[] COLORS = {
            "#E53935", "#1E88E5", "#43A047", "#FB8C00", "#8E24AA", "#00897B", "#6D4C41", "#3949AB"};

    /** The colour for the index-th series; the list repeats after eight. */
    public static String colorFor(int index) {
        return COLORS[Math.floorMod(index, COLORS.length)];
    }
}
