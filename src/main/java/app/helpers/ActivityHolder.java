package app.helpers;

/**
 * Texts shared by the app's screens.
 */
public class ActivityHolder {
    /** Goes with a picture the user shares from the assistant; placeholders are filled in. */
    public static String shareText = "Solved with [AppName]";
}
