package app.helpers;

/**
 * The licence terms a user can hold (Preferences.getLicenseTerm).
 */
public class TermList {
    public static final String FREE = "FREE";
    public static final String PREMIUM = "PREMIUM";
}
