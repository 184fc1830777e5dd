package callbacks;

import app.callbacks.ResultCallback;

/**
 * Keeps callbacks for activity results by request code (BaseActivity).
 */
public interface CallbackRegistry {
    void putCallback(int requestCode, ResultCallback callback);

    void removeCallback(int requestCode);
}
