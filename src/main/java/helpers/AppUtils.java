package helpers;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.qualera.db.DataSync;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import app.helpers.ArrayUtil;

/**
 * Small app-wide helpers of the home screen and the lecture pages.
 */
public abstract class AppUtils {

    /**
     * The app-wide exit hook. Nothing the app holds needs releasing when the user leaves home.
     */
    public static void onExit() {
    }

    /**
     * 12345 gives "12,345".
     */
    public static String formatNumber(int number) {
        return NumberFormat.getIntegerInstance(Locale.US).format(number);
    }

    /**
     * Counts the event as a use of the app (usage_table).
     */
    public static void logEvent(String name, Object params) {
        DataSync.recordAction(name);
    }

    /**
     * "west africa" gives "West Africa".
     */
    public static String capitalize(String text) {
        StringBuilder sb = new StringBuilder();
        for (String word : text.split(" ")) {
            if (sb.length() > 0) sb.append(' ');
            if (word.length() > 0) sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return sb.toString();
    }

    public static void showMessage(Context context, String message, String title) {
        ArrayUtil.showMessageDialog(context, message, title);
    }

    public static ArrayAdapter createSpinnerAdapter(Context context, List items) {
        return ArrayUtil.createSpinnerAdapter(context, items);
    }

    public static void loadHtml(WebView webView, String html) {
        ArrayUtil.loadHtml(webView, html);
    }

    /**
     * Whether the season is one of the paper's seasons, ignoring case.
     */
    public static boolean hasSeason(List<String> seasons, String season) {
        for (String s : seasons) {
            if (s.equalsIgnoreCase(season)) return true;
        }
        return false;
    }

    public static boolean isNumber(String text) {
        return text != null && text.trim().matches("\\d+");
    }
}
