/*
 * Plain holder for one download: target directory, dialog title, files to fetch and completion
 * listener.
 */
package quiz;

import java.util.HashMap;
import java.util.Map;

import app.callbacks.ResultCallback;

public class DownloadRequest {
    public String directory = "";
    public String title = "";
    public Map<String, String> files = new HashMap<>(); // relative path -> display name
    public ResultCallback listener = null;
}
