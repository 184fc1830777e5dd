package api;

/**
 * Receives the server's reply to one ApiClient request, always on the main thread.
 */
public interface ResponseCallback {
    void onResponse(ApiResponse response);
}
