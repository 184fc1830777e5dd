package api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reply of the server: a JSON object with "success", "message" and, depending on the request,
 * "data" and other keys. A failed connection gives a reply that is not successful and carries the
 * app's own connection message.
 */
public class ApiResponse {

    private final boolean success;
    private final String message;
    private final Map values;

    public ApiResponse(boolean success, String message, Map values) {
        this.success = success;
        this.message = message == null ? "" : message;
        this.values = values == null ? new LinkedHashMap() : values;
    }

    public boolean isSuccessful() {
        return success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean has(String key) {
        return values.get(key) != null;
    }

    /**
     * A top-level value of the reply, e.g. get("data") is the reply's data object as a Map.
     */
    public Object get(String key) {
        return values.get(key);
    }

    public Object getData(String key) {
        return get(key);
    }
}
