package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds lists.
 */
public abstract class Lists {

    /** A new, changeable list holding the items in order. */
    public static List of(Object[] items) {
        return new ArrayList(Arrays.asList(items));
    }
}
