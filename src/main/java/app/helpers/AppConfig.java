/*
 * Holds the app's settings in public static fields, which load() fills once by reflection from a
 * JSON object in the assets. Each key names a field, and Gson converts the value to that field's
 * declared type. The remaining methods read these fields. Most of them pass text through
 * fillPlaceholders, which swaps [Key] tokens for values from the placeholders map. Callers need
 * load() to have run before the values mean anything, and prepareExams() depends on examFiles
 * still being null after loading.
 */
package app.helpers;

import android.content.Context;

import com.gallatec.qualera.AppController;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.qualera.db.AppSettings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's settings. Every public static field that is not final is read from the settings file
 * that ships in assets (SETTINGS_FILE, a JSON object whose keys are the field names) by load().
 * Fields the file leaves out keep the defaults written here.
 */
public class AppConfig {
    /**
     * This is a path inside the app's assets, not on the device's storage.
     */
    public static final String SETTINGS_FILE = "config/settings.json";
    public static final String ROOT_DIR = "content";
    public static final String ICON_DIR = "icons";
    public static final String INFO_FILE = "info.json";
    public static final String LECTURE_PATH = "lecture";
    public static final String FLAGS_CONFIG = "app/maps.json";
    public static final String PRO_ICON = "\u2b50";
    public static final int CACHE_CAPACITY = 32;

    /**
     * load() uses this one Gson instance both to parse the file and to convert each value to its
     * field's type.
     */
    public static final Gson gson = new Gson();

    /**
     * The flag is set only after a full read. If a read fails, it stays false and the next load()
     * tries again.
     */
    public static boolean loaded = false;

    public static String appName = "Qualera";
    public static String appVersion = "1.0";
    public static String appDescription = "";
    public static String appUrl = "";
    public static String storeUrl = "";
    public static String shareTitle = "";
    public static String poweredBy = "";
    public static String publisherInfo = "";
    public static String privacyLink = "";
    public static String supportEmail = "";
    public static String[] websites = new String[0];
    public static String examName = "";
    public static String examType = "";
    public static String productType = "";
    public static String schoolName = "";
    public static String tutorName = "";
    public static String questionCount = "0";
    public static String subscribeMessage = "";
    public static String activationKey = "";
    public static String paymentReference = "";
    public static String price = "";
    public static String notifyUrl = "";
    public static String activationNumber = "";
    public static String activationSmsNumber = "";
    public static String paymentSmsNumber = "";
    public static String apiBaseUrl = "http://127.0.0.1:8080/";
    public static String assistantFile = "";
    public static String chatTemplatePath = "";
    public static String htmlTemplatePath = "";
    public static String dataDir = "";
    public static String configFile = "";
    public static String feedbackFormat = "Score: %s | Time Spent: %s | Remark: %s";
    public static String[] contentPaths = new String[0];
    /**
     * Null here means the settings named no exam files. prepareExams() reads it that way.
     */
    public static String[] examFiles = null;
    public static String[] countries = new String[0];
    public static List<String> bankNames = new ArrayList<>();
    public static List<Map> cardItems = new ArrayList<>();
    public static Map<String, String> mapAssets = new LinkedHashMap<>();
    /**
     * Keys are stored without brackets. The key "ExamName" matches the token "[ExamName]".
     */
    public static Map<String, String> placeholders = new LinkedHashMap<>();
    public static Map<String, String> texts = new LinkedHashMap<>();
    public static Map<String, String> links = new LinkedHashMap<>();

    public static boolean networkAvailable = true;
    public static boolean loadRemoteSettings = false;
    public static boolean infoLinkHidden = false;
    public static boolean optionalFields = false;
    public static boolean extraFields = false;
    public static boolean jambField = false;
    public static boolean subjectField = false;
    public static boolean schoolField = false;
    public static boolean classroomEnabled = false;
    public static boolean examinerEnabled = false;
    public static boolean literatureEnabled = false;
    public static boolean challengeEnabled = false;
    public static boolean careerEnabled = false;
    public static boolean dictionaryEnabled = false;
    public static boolean schoolFinderEnabled = false;
    public static boolean salesOutletsEnabled = false;
    public static boolean purchaseEnabled = false;
    public static boolean pinEnabled = false;
    public static boolean legacyEnabled = false;
    public static boolean mobileBuild = true;
    public static boolean upgrade = false;
    public static boolean kidLearner = false;

    /**
     * Reads the settings file once; later calls do nothing.
     */
    public static void load() {
        if (loaded) return;
        // The assets are reached through the application-wide context, so load() needs no
        // Activity.
        Context context = AppController.getInstance();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            JsonObject json = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            // getFields returns only public fields, including inherited ones. The final constants
            // among them are filtered out next.
            for (Field field : AppConfig.class.getFields()) {
                int mod = field.getModifiers();
                JsonElement value = json.get(field.getName());
                // A key missing from the file gives null and the field keeps its default. An
                // explicit JSON null is a JsonNull, not null, so it still goes on to be converted.
                if (Modifier.isFinal(mod) || !Modifier.isStatic(mod) || value == null) continue;
                // getGenericType carries element types, so a JSON array becomes String[] or
                // List<String>, and an object becomes Map<String, String>.
                field.set(null, gson.fromJson(value, field.getGenericType()));
            }
            loaded = true;
        } catch (Exception e) {
            // Any failure ends here: a missing asset, malformed JSON, or a value whose type
            // doesn't fit its field. Fields already set before the failure keep their new values.
            throw new IllegalStateException("Unreadable settings file " + SETTINGS_FILE, e);
        }
    }

    /**
     * Replaces each [Key] of the placeholders map in the text, e.g. "[ExamName] Challenge".
     */
    public static String fillPlaceholders(String text) {
        // Null passes through unchanged, so getText returns null for an unknown key.
        if (text == null) return null;
        // Entries are applied in the map's iteration order, and the matching is case sensitive.
        // With {"ExamName": "Biology"}, "[ExamName] Challenge" becomes "Biology Challenge".
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("[" + entry.getKey() + "]", entry.getValue());
        }
        return text;
    }

    /**
     * translate, resolveTitle and prepareText each do nothing beyond fillPlaceholders.
     */
    public static String translate(String text) {
        return fillPlaceholders(text);
    }

    public static String resolveTitle(String text) {
        return fillPlaceholders(text);
    }

    public static String prepareText(String text) {
        return fillPlaceholders(text);
    }

    /**
     * Notice texts arrive from the server with placeholders and surrounding space.
     */
    public static String normalize(String text) {
        // Trimming happens after filling, so spaces that a replacement leaves at the ends are
        // removed too. The text must not be null, because trim would be called on null.
        return fillPlaceholders(text).trim();
    }

    public static String getText(String key) {
        return fillPlaceholders(texts.get(key));
    }

    public static String linkFor(String name) {
        // An unknown name is returned as it is, so a caller can pass a full link in place of a
        // key.
        return links.containsKey(name) ? links.get(name) : name;
    }

    public static String[] getWebsites(boolean withPrivacyLink) {
        // Without the privacy link, this returns the websites array itself. Otherwise it returns a
        // new array with the link last, so {a, b} becomes {a, b, privacyLink}.
        if (!withPrivacyLink || privacyLink.length() == 0) return websites;
        String[] all = new String[websites.length + 1];
        System.arraycopy(websites, 0, all, 0, websites.length);
        all[websites.length] = privacyLink;
        return all;
    }

    public static String getVersionInfo(boolean withName) {
        // With the default version, the result is "<appName> version 1.0", or just "1.0" when
        // withName is false.
        return withName ? appName + " version " + appVersion : appVersion;
    }

    public static String formatFeedback(Object score, Object timeSpent, Object remark) {
        // feedbackFormat needs at least three %s. With fewer, String.format ignores the extra
        // arguments. With more, it throws MissingFormatArgumentException.
        return String.format(feedbackFormat, score, timeSpent, remark);
    }

    public static String getSupportEmail() {
        return supportEmail;
    }

    public static String getPrice() {
        // Unlike the getters around it, the price also gets its placeholders filled.
        return fillPlaceholders(price);
    }

    public static String getNotifyUrl() {
        return notifyUrl;
    }

    public static String getActivationNumber() {
        return activationNumber;
    }

    public static String getActivationSmsNumber() {
        return activationSmsNumber;
    }

    public static String getPaymentSmsNumber() {
        return paymentSmsNumber;
    }

    /**
     * The exam files to choose from are the content paths unless the settings name others.
     */
    public static void prepareExams() {
        // This call needs load() to have run first. Afterwards examFiles is the same array as
        // contentPaths, not a copy.
        if (examFiles == null) examFiles = contentPaths;
    }

    public static boolean isActivated() {
        // Activation state comes from AppSettings, not from the settings file. isPremium,
        // isUnlocked, isProUnlocked and hasProFeatures all return this value, and hasProFeatures
        // ignores its context.
        return AppSettings.getInstance().isActivated();
    }

    public static boolean isPremium() {
        return isActivated();
    }

    public static boolean isUnlocked() {
        return isActivated();
    }

    public static boolean isProUnlocked() {
        return isActivated();
    }

    public static boolean hasProFeatures(Context context) {
        return isActivated();
    }

    public static boolean isUpgrade() {
        // These getters return the flags exactly as load() left them.
        return upgrade;
    }

    public static boolean isKidLearner() {
        return kidLearner;
    }

    public static boolean isInfoLinkHidden() {
        return infoLinkHidden;
    }

    public static boolean hasOptionalFields() {
        return optionalFields;
    }

    public static boolean hasExtraFields() {
        return extraFields;
    }

    public static boolean showJambField() {
        return jambField;
    }

    public static boolean showSubjectField() {
        return subjectField;
    }

    public static boolean showSchoolField() {
        return schoolField;
    }
}
