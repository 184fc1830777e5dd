/*
 * Holds static state shared across quiz screens: an unlock flag and a numeric limit that gate
 * views, the current session, content and last result, references to the navigation and explain
 * button views, and a cache of lists keyed by integer. Every caller reads and writes the same
 * fields. explainButton must be assigned before setButtonIcon is called.
 */
package app.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.zenvotro.nicev.RoundButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quiz.ContentInfo;
import quiz.ExamSession;
import quiz.TestResult;

public abstract class ButtonStateHolder {

    public static boolean unlocked = false;
    public static TestResult lastResult = null;
    public static ExamSession currentSession = null;
    public static ContentInfo currentContent = null;
    public static View prevButton = null;
    public static View nextButton = null;
    /**
     * Starts at 0, so until it is set, any positive num passed to disableIfOverLimit disables the
     * view.
     */
    public static int limit;
    public static View explainButton = null;
    private static Map cache = new HashMap();

    /**
     * Acts only while unlocked is false and num exceeds limit. With limit 3, num 4 disables the
     * view and num 3 leaves it untouched. It never re-enables a view.
     */
    public static void disableIfOverLimit(View view, int num) {
        if (!unlocked) {
            int k = num;
            if (k > limit) {
                view.setEnabled(false);
            }
        }
    }

    public static int getMaxCount() {
        return 5;
    }

    public static List getCached(Integer exploreMode) {
        return ((List) cache.get(exploreMode));
    }

    public static int getMinCount() {
        return 3;
    }

    public static boolean hasCached(Integer key) {
        return (cache.containsKey(key));
    }

    /**
     * Swaps in a new map rather than emptying the old one, so lists handed out earlier stay with
     * whoever holds them.
     */
    public static void clearCache() {
        cache = new HashMap();
    }

    public static void putCached(Integer exploreMode, List result) {
        cache.put(exploreMode, result);
    }

    public static void setButtonIcon(Context ctx, int iconId, String text) {
        // explainButton must already hold a RoundButton or this cast fails.
        final RoundButton rb = (RoundButton) explainButton;
        Bitmap icon = BitmapLoader.getTintedBitmap(ctx, iconId, -1);
        rb.setIcon(icon);
        rb.setText(text);
    }
}
