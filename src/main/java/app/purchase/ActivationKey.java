package app.purchase;

import app.helpers.AppConfig;
import licence.LicenceCheck;

/**
 * An activation key as the user types it: 16 letters and digits, with at least one digit, in
 * groups of four that may be separated by dashes or spaces. A key of that form is then checked
 * with the licence service; message tells the user the outcome.
 */
public class ActivationKey {

    private static final String KEY_PATTERN = "(?=.*[0-9])[A-Z0-9]{16}";

    public final String key;
    public String message = "";

    public ActivationKey(String key) {
        this.key = normalize(key);
    }

    private static String normalize(String key) {
        return key == null ? "" : key.toUpperCase().replace("-", "").replace(" ", "");
    }

    /**
     * Whether text has the form of an activation key (not whether the key is genuine).
     */
    public static boolean isValid(String text) {
        return normalize(text).matches(KEY_PATTERN);
    }

    /**
     * Whether the key is genuine for this product.
     */
    public boolean isValid() {
        if (!isValid(key) || !LicenceCheck.verify(AppConfig.appName, key)) {
            message = "You provided an invalid activation key. Please check and retry.";
            return false;
        }
        message = "Your activation key is valid.";
        return true;
    }
}
