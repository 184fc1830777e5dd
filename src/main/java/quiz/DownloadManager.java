/*
 * Runs download requests one at a time. enqueue appends a request and tries to start it.
 * processNext takes the head of the queue, shows a progress dialog and asks the API for the
 * request's file paths, then hands the reply to DownloadResponseHandler. The static queue, busy
 * flag and current request are shared by all callers, and finishCurrent must run at the end of
 * every request so the next one can start.
 */
package quiz;

import android.content.Context;

import com.zenvotro.nicev.DialogManager;
import com.zenvotro.nicev.ProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import api.ApiClient;
import api.DownloadResult;
import app.callbacks.ResultCallback;

@SuppressWarnings("rawtypes")
public abstract class DownloadManager {
    /**
     * Pending requests in first-in, first-out order; processNext always takes and removes index 0.
     */
    public static List queue = new ArrayList();
    /**
     * True from the moment a request starts until finishCurrent, so a second enqueue only queues.
     */
    public static boolean busy = false;
    /**
     * Kept apart from the queue so isQueued still matches the running request.
     */
    private static DownloadRequest current = null;

    public static void enqueue(Context context, DownloadRequest request) {
        queue.add(request);
        processNext(context);
    }

    // Starts the next queued download unless one is already running
    public static void processNext(Context context) {
        if (busy || queue.size() == 0) return;
        busy = true;
        DownloadRequest request = (DownloadRequest) queue.get(0);
        queue.remove(0);
        current = request;
        DialogManager dm = DialogManager.getInstance();
        // The returned tag is carried through the handler and task so finishCurrent can dismiss
        // this same dialog.
        String tag = dm.showProgressDialog(context, "Downloading " + request.title, com.gallatec.qualera.R.drawable.ic_download);
        ProgressDialog progress = dm.getProgressDialog(tag);
        ApiClient api = new ApiClient();
        List<String> paths = new ArrayList<>();
        // Only the relative paths are sent; the display names stay in the request for progress
        // text.
        for (String f : request.files.keySet()) paths.add(f);
        Gson gson = new Gson();
        api.requestContent(paths, new DownloadResponseHandler(context, request, tag, progress));
    }

    public static boolean isQueued(String title) {
        if (current != null && current.title.equals(title)) return true;
        for (DownloadRequest r : (List<DownloadRequest>) queue)
            if (title.equals(r.title)) return true;
        return false;
    }

    static void finishCurrent(Context context, DownloadResult result, ResultCallback listener, String tag) {
        DialogManager.getInstance().dismiss(tag);
        current = null;
        if (listener != null) listener.onResult(result);
        // Cleared after the listener runs: a request enqueued inside the listener finds busy still
        // true and waits, then the call below starts it.
        busy = false;
        processNext(context);
    }
}
