package app.callbacks;

/**
 * One callback for a result handed back later (a loaded record, a picked image, an activity result).
 * The app named it in several packages (listeners, common, callback, callbacks, app.callback, app.common,
 * app.util, app.helpers, util, s0, tasks); this is the one they all use.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
