package graphics;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * Turns SVG path data ("M 20 5 L 9 16 z") into an android Path.
 */
public class SvgPathBuilder {
    private final String pathData;

    public SvgPathBuilder(String pathData) {
        this.pathData = pathData;
    }

    public Path buildPath() {
        return PathParser.createPathFromPathData(pathData);
    }
}
