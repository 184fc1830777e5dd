package app.helpers;

/**
 * Checks on number text.
 */
public class NumberValidator {

    /**
     * True for a plain decimal number such as "56", "-4.5" or ".5", spaces around it allowed.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)");
    }
}
