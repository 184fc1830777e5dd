package helpers;

import java.util.List;

/**
 * String helpers.
 */
public abstract class StrUtil {

    /**
     * ["English", "Physics"] with "," gives "English,Physics".
     */
    public static String join(List<String> items, String separator) {
        return String.join(separator, items);
    }
}
