package util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels and its density (pixels per dp), from the system display metrics.
 */
public class Screen {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float density() {
        return metrics().density;
    }

    public static int width() {
        return metrics().widthPixels;
    }

    public static int height() {
        return metrics().heightPixels;
    }
}
