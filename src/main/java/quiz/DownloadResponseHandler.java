/*
 * Receives the API reply for one request's content query. A failed reply ends the request at once
 * with its message. A successful one reads the base content path from the data map and starts a
 * FileDownloadTask in the background. The fields carry the context, request, dialog tag and
 * progress dialog on to that task.
 */
package quiz;

import android.content.Context;

import com.zenvotro.nicev.ProgressDialog;

import java.util.Map;

import api.ApiResponse;
import api.DownloadResult;
import api.ResponseCallback;
import app.helpers.BackgroundTask;

class DownloadResponseHandler implements ResponseCallback {
    final Context context;
    final DownloadRequest request;
    final String dialogTag;
    final ProgressDialog progress;

    DownloadResponseHandler(Context context, DownloadRequest request, String dialogTag, ProgressDialog progress) {
        this.context = context;
        this.request = request;
        this.dialogTag = dialogTag;
        this.progress = progress;
    }

    @Override
    public void onResponse(ApiResponse response) {
        if (!response.isSuccessful()) {
            DownloadManager.finishCurrent(context, new DownloadResult(false, response.getMessage(), null), request.listener, dialogTag);
            return;
        }
        Map data = (Map) response.get("data");
        String contentPath = data.get("content_path").toString();
        // One-slot array shared with the task: doInBackground fills it and onPostExecute reads it.
        DownloadResult[] results = new DownloadResult[1];
        // The file count becomes the divisor for the progress percentage.
        int size = request.files.size();
        new BackgroundTask(new FileDownloadTask(this, size, contentPath, results)).execute();
    }
}
