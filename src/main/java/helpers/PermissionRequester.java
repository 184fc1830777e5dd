/*
 * Checks each requested permission and calls onGranted at once when none is missing or the
 * platform predates runtime permissions. Otherwise it asks only for the missing ones under one
 * fixed request code. The answer comes back through onResult, either directly or through the
 * static latest requester, and becomes exactly one onGranted or one onDenied call.
 */
package helpers;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and tells the callback which were granted. The activity forwards
 * onRequestPermissionsResult to onResult (or to the static handleResult, which reaches the latest
 * requester).
 */
public class PermissionRequester {
    /**
     * Results with any other code belong to other requests, and onResult ignores them.
     */
    private static final int REQUEST_CODE = 4101;
    private static PermissionRequester latest;

    private final Activity activity;
    private final String[] permissions;
    private final Callback callback;

    public interface Callback {
        void onGranted();

        void onDenied(List deniedPermissions);
    }

    public PermissionRequester(Activity activity, String[] permissions, Callback callback) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
    }

    /**
     * Calls onGranted at once when everything is already granted; otherwise asks the user.
     */
    public void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Below API 23 nothing is added, because permissions are granted at install time
            // there.
            if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            callback.onGranted();
            return;
        }
        // Remembered so that handleResult can route the activity's callback here; a later request
        // replaces it.
        latest = this;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result counts as denied: asking for A and B and
            // getting back only A granted gives onDenied([B]).
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
        }
        if (denied.isEmpty()) callback.onGranted();
        else callback.onDenied(denied);
    }

    public static void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (latest != null) latest.onResult(requestCode, permissions, grantResults);
    }
}
