package cards;

import java.util.Map;

/**
 * One entry of the home screen's card strip, read from a map of the settings' cardItems.
 */
public class CardItem {
    public final String title;
    public final String text;
    public final String link;

    public CardItem(Map item) {
        this.title = valueOf(item.get("title"));
        this.text = valueOf(item.get("text"));
        this.link = valueOf(item.get("link"));
    }

    private static String valueOf(Object value) {
        return value == null ? "" : value.toString();
    }
}
