package app.home;

import com.qualera.db.Notice;

import java.util.LinkedHashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import api.ResponseCallback;

/**
 * One button of a notice, read from an element of the notice's action JSON: type, label, target,
 * extra (the parameter handed to the screen an INTENT opens), visible, and for INFO forms the
 * server's reply: message, response and response_type.
 */
public class ActionItem {

    public enum Type {INTENT, REDIRECT_URL, PLAYSTORE, INAPP_URL, INFO, SHARE, RESTART, NONE}

    private final int index;
    private final Notice notice;
    private Type type;
    private String label;
    public String target;
    public String extra;
    private boolean visible;
    private String message = "";
    private String response = "";
    private String responseType = "text";

    public ActionItem(int index, Notice notice, Map dataMap) {
        this.index = index;
        this.notice = notice;
        try {
            type = Type.valueOf(text(dataMap.get("type"), "").toUpperCase());
        } catch (IllegalArgumentException e) {
            type = Type.NONE;
        }
        label = text(dataMap.get("label"), "");
        target = text(dataMap.get("target"), "");
        extra = text(dataMap.get("extra"), "");
        // An action the app does not know gets no button.
        visible = type != Type.NONE && !"false".equals(String.valueOf(dataMap.get("visible")));
        message = text(dataMap.get("message"), "");
        response = text(dataMap.get("response"), "");
        responseType = text(dataMap.get("response_type"), "text");
    }

    private static String text(Object value, String fallback) {
        return value == null ? fallback : value.toString();
    }

    /**
     * An action that opens a screen, as stored by AnalyticsLogger.addNotice.
     */
    public static Map intentAction(String screenName, String label) {
        Map map = new LinkedHashMap();
        map.put("type", Type.INTENT.name());
        map.put("label", label);
        map.put("target", screenName);
        return map;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The key the action's use is counted under: the notice's hash and the button's index.
     */
    public String getId() {
        return notice.hash + "-" + index;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getMessage() {
        return message;
    }

    public boolean hasResponse() {
        return response.length() > 0;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseType() {
        return responseType;
    }

    /**
     * Sends the form's values (JSON) to the server. Its message and any response are kept in the
     * notice, so a response is shown again later without sending twice; done runs once the reply
     * (or the connection error) is in.
     */
    public void submit(String values, final Runnable done) {
        new ApiClient().submitAction(notice.hash, index, values, new ResponseCallback() {
            @Override
            public void onResponse(ApiResponse reply) {
                message = reply.getMessage();
                if (reply.isSuccessful() && reply.get("data") instanceof Map) {
                    Map data = (Map) reply.get("data");
                    response = text(data.get("response"), "");
                    responseType = text(data.get("response_type"), "text");
                    notice.updateAction(ActionItem.this);
                }
                done.run();
            }
        });
    }

    public Map toMap() {
        Map map = new LinkedHashMap();
        map.put("type", type.name());
        map.put("label", label);
        map.put("target", target);
        map.put("extra", extra);
        map.put("visible", visible);
        map.put("message", message);
        map.put("response", response);
        map.put("response_type", responseType);
        return map;
    }
}
