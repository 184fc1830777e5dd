package purchase;

import android.content.Context;

import app.helpers.ArrayUtil;

/**
 * Device checks for the screens that sell and show content.
 */
public abstract class PurchaseUtils {

    /**
     * Large and extra-large screens.
     */
    public static boolean isTablet(Context context) {
        return ArrayUtil.getScreenSizeIndex(context) >= 2;
    }
}
