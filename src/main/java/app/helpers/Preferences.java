package app.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.gallatec.qualera.AppController;

/**
 * The app's small saved values (shared preferences): counters, the lecture viewer's state, the
 * cached subject list, the messaging token and the licence term.
 */
public class Preferences {
    private static final String FILE = "qualera_prefs";
    private static final String KEY_SUBJECTS = "subjects_json";
    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_LICENSE_TERM = "license_term";

    private static Preferences instance;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) instance = new Preferences(AppController.getInstance());
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    /** Stores value, or adds it to what is stored when add is true (a counter). */
    public void putInt(String key, int value, boolean add) {
        int stored = add ? prefs.getInt(key, 0) : 0;
        prefs.edit().putInt(key, stored + value).apply();
    }

    public String getSubjectsJson() {
        return getString(KEY_SUBJECTS);
    }

    public void saveSubjectsJson(String json) {
        putString(KEY_SUBJECTS, json);
    }

    public String getFcmToken() {
        return getString(KEY_FCM_TOKEN);
    }

    public void setFcmToken(String token) {
        putString(KEY_FCM_TOKEN, token);
    }

    /** The term of the user's licence; FREE until an activation stores another. */
    public String getLicenseTerm() {
        return prefs.getString(KEY_LICENSE_TERM, TermList.FREE);
    }
}
