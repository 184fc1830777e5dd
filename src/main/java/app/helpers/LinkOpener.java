package app.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.gallatec.qualera.AppController;

/**
 * Opens web links in the browser and tells whether the device is online.
 */
public class LinkOpener {

    /** The outcome of a request to the server: the text to show. */
    public interface RequestCallback {
        void onSuccess(String text);

        default void onFailure(String text) {
        }
    }

    /** Whether a network connection is up. */
    public static boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void openUrl(String url) {
        openUrl(AppController.getInstance(), url);
    }

    /** Opens the link in the browser; a link without a scheme is taken as https. */
    public static void openUrl(Context context, String url) {
        if (url == null || url.trim().length() == 0) return;
        url = url.trim();
        if (!url.matches("(?i)^[a-z][a-z0-9+.-]*:.*")
                || url.matches("(?i)^[a-z0-9-]+(\\.[a-z0-9-]+)+:\\d+([/?#].*)?$")) url = "https://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app on the device can open this link
        }
    }
}
