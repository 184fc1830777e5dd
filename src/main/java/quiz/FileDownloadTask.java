/*
 * Fetches each file of a request in the background, saving it under the request's directory and
 * updating the progress dialog. The outcome goes into the shared results[0], and onPostExecute
 * passes it to DownloadManager.finishCurrent, which closes the dialog and starts the next queued
 * request.
 */
package quiz;

import java.io.File;
import java.util.Set;

import api.DownloadResult;
import api.Downloader;
import app.helpers.BackgroundTask;

class FileDownloadTask implements BackgroundTask.TaskCallback {
    final DownloadResponseHandler handler;
    final int size;
    final String contentPath;
    final DownloadResult[] results;

    FileDownloadTask(DownloadResponseHandler handler, int size, String contentPath, DownloadResult[] results) {
        this.handler = handler;
        this.size = size;
        this.contentPath = contentPath;
        this.results = results;
    }

    @Override
    public void onPreExecute() {}

    @Override
    public void onPostExecute() {
        DownloadResult result = results[0];
        DownloadRequest request = handler.request;
        DownloadResponseHandler responseHandler = handler;
        DownloadManager.finishCurrent(responseHandler.context, result, request.listener, responseHandler.dialogTag);
    }

    @Override
    public void doInBackground() {
        int i = 0;
        for (String path : (Set<String>) handler.request.files.keySet()) {
            String name = (String) handler.request.files.get(path);
            // Percent is computed before counting the file, so with 4 files it shows 0, 25, 50,
            // 75. With no files the loop body never runs, so size is never divided by zero.
            handler.progress.update("Downloading " + name, i * 100 / size);
            i++;
            File f = new File(handler.request.directory, path);
            File parent = f.getParentFile();
            // Missing folders are created before the file is written.
            if (!parent.exists()) parent.mkdirs();
            // Backslashes become forward slashes for the URL, and the path is joined straight onto
            // contentPath with no separator added.
            if (!Downloader.download(contentPath + path.replace("\\", "/"), f.getPath())) {
                // The first failure stops the loop, so later files are not attempted.
                results[0] = new DownloadResult(false, "Download failed when trying to download " + name, null);
                break;
            }
        }
        DownloadResult[] resultSlots = results;
        DownloadResult downloadResult = resultSlots[0];
        // The slot is still empty only when no download failed, including an empty file map, so
        // that case counts as success.
        if (downloadResult == null) resultSlots[0] = new DownloadResult(true, "Successfully downloaded " + handler.request.title, null);
    }
}
