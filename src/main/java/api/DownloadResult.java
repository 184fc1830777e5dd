package api;

/**
 * The outcome of a content download handed to the download listener.
 */
public class DownloadResult {

    private final boolean success;
    private final String message;
    private final Object data;

    public DownloadResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
