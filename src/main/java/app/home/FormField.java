package app.home;

import java.util.List;
import java.util.Map;

/**
 * One field of a notice's form: type "text", "check", "select" or "label", read from a map with
 * the keys type, label, key, value, options and editable.
 */
public class FormField {

    private final String type;
    private final String label;
    private final String key;
    private String value;
    private final String[] options;
    private final boolean editable;

    public FormField(Map map) {
        type = text(map.get("type"), "label").toLowerCase();
        label = text(map.get("label"), "");
        key = text(map.get("key"), label);
        value = text(map.get("value"), "");
        Object list = map.get("options");
        if (list instanceof List) {
            List items = (List) list;
            options = new String[items.size()];
            for (int i = 0; i < items.size(); i++) options[i] = String.valueOf(items.get(i));
        } else {
            options = new String[0];
        }
        // Labels only show text; every other field takes input unless the form says otherwise.
        editable = !type.equals("label") && !"false".equals(String.valueOf(map.get("editable")));
    }

    private static String text(Object value, String fallback) {
        return value == null ? fallback : value.toString();
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String[] getOptions() {
        return options;
    }

    public boolean isEditable() {
        return editable;
    }
}
