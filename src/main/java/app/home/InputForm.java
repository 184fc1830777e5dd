package app.home;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The form of an INFO action. Its target holds the fields as a JSON array of field objects (see
 * FormField); a target that is not such an array gives a form without fields.
 */
public class InputForm {

    private final List<FormField> fields = new ArrayList<>();

    public InputForm(String definition) {
        try {
            List items = new Gson().fromJson(definition, ArrayList.class);
            if (items == null) return;
            for (Object item : items) {
                if (item instanceof Map) fields.add(new FormField((Map) item));
            }
        } catch (JsonSyntaxException e) {
            // not a form definition: nothing to ask for
        }
    }

    public List<FormField> getFields() {
        return fields;
    }

    public boolean hasInputFields() {
        for (FormField field : fields) {
            if (field.isEditable()) return true;
        }
        return false;
    }

    /**
     * The fields' current values by key.
     */
    public Map<String, String> getValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (FormField field : fields) values.put(field.getKey(), field.getValue());
        return values;
    }
}
