package app.helpers;

import java.util.List;

/**
 * Receives a list that was loaded later, with the name of the script it was loaded for.
 */
public interface ListCallback {
    void onList(String script, List items);
}
