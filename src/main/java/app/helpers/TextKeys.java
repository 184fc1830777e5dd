package app.helpers;

/**
 * Keys of the texts in the settings file (AppConfig.getText).
 */
public class TextKeys {
    public static final String faq = "faq";
}
