package app.helpers;

import android.content.res.Resources;

/**
 * Size of the device's screen in pixels, and its density.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /** Pixels per density-independent pixel. */
    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
