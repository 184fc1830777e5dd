/*
 * Holds one page's study progress (PDF page number, video position, highest page viewed, watch
 * time, a note and a saved flag) and converts it to and from a JSON object with snake_case keys.
 * The constructor parses the JSON into a raw map and passes it to fromMap. toMap writes only
 * fields that differ from their defaults, and toJson2 serializes that map.
 */
package app.lecture;

import app.helpers.MathUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class PageProgress {
    public int pageNumber = 0;
    public double videoTime = 0;

    public int pageViewCount = 0;
    public int watchTime = 0;

    public String note = "";
    public boolean fileSaved = false;

    /**
     * Any parse or cast failure is swallowed, so a bad string leaves the defaults, plus whatever
     * fromMap had already assigned from keys it handled before the failing one.
     */
    public PageProgress(String json) {
        try {
            Gson gson = new Gson();
            fromMap(gson.fromJson(json, new HashMap().getClass()));
        } catch (Exception e) {}
    }

    /**
     * Zero, empty and false fields are omitted, so a fresh object gives an empty map.
     */
    public Map toMap() {
        Map result = new HashMap();
        if (pageNumber > 0) {
            result.put("page_number", pageNumber);
        }

        if (videoTime > 0) {
            result.put("video_time", videoTime);
        }

        if (pageViewCount > 0) {
            result.put("page_view_count", pageViewCount);
        }

        if(watchTime>0){
            result.put("watch_time",watchTime);
        }

        if (!note.isEmpty()) {
            result.put("note", note);
        }

        if (fileSaved) {
            result.put("file_saved", fileSaved);
        }
        return result;
    }

    /**
     * An object holding only defaults returns an empty string rather than "{}".
     */
    public String toJson2() {
        Map map = toMap();
        if (map.size() == 0) {
            return "";
        }
        return new Gson().toJson(map);
    }

    public void fromMap(Map data) {
        if (data == null) {
            return;
        }

        if (data.containsKey("page_number")) {
            // Gson parses JSON numbers into a raw HashMap as Double, so the int fields go through
            // MathUtil.toInt while video_time is cast straight to Double.
            pageNumber = MathUtil.toInt(data.get("page_number"));
        }

        if (data.containsKey("video_time")) {
            videoTime = (Double)data.get("video_time");
        }

        if (data.containsKey("page_view_count")) {
            pageViewCount = MathUtil.toInt(data.get("page_view_count"));
        }

        if(data.containsKey("watch_time")){
            watchTime = MathUtil.toInt(data.get("watch_time"));
        }

        if (data.containsKey("note")) {
            note = data.get("note").toString();
        }

        if (data.containsKey("file_saved")) {
            fileSaved = (boolean)data.get("file_saved");
        }
    }
}
