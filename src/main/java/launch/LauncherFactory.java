package launch;

import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import app.callbacks.ResultCallback;

/**
 * Makes a launcher for an activity whose result (the returned Intent) goes to the callback. The
 * screen that owns the launcher registers it, since only an activity can.
 */
public interface LauncherFactory {
    ActivityResultLauncher<Intent> apply(ResultCallback callback);
}
