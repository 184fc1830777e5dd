/*
 * Builds one conversation definition from a map of string values, parsing its JSON-encoded node
 * and input entries with Gson and wrapping each input as a FormInput. All fields are filled in the
 * constructor, and equality goes by id alone.
 */
package app.actions;

import com.google.gson.Gson;

import app.helpers.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Conversation {

    String id, name, message, callback, parameter;
    boolean starting, repeating;
    List  inputs = new ArrayList();
    Map nodes = new LinkedHashMap();
    public FormInput currentInput = null;
    public Map state = null;

    public Conversation(Map data){

        Gson gson = new Gson();

        id = (String) data.get("id");
        name = (String) data.get("name");
        message = AppConfig.prepareText((String) data.get("message"));
        callback = (String) data.get("callback");
        parameter = (String) data.get("parameter");
        // Boolean.valueOf yields true only for the text "true" in any letter case, so a missing
        // "start" or "repeat" entry gives false.
        starting = Boolean.valueOf((String) data.get("start"));
        repeating = Boolean.valueOf((String) data.get("repeat"));

        nodes = new LinkedHashMap();
        nodes = gson.fromJson((String) data.get("nodes"), nodes.getClass());

        List inputJson = new ArrayList();
        inputJson = gson.fromJson((String) data.get("inputs"), inputJson.getClass());

        inputs = new ArrayList();
        // Each element of the "inputs" JSON array must itself be a string holding a JSON object,
        // which is parsed a second time into a map and handed to the FormInput map constructor.
        for(String item : (List<String>)inputJson){
            Map map = new HashMap();
            inputs.add(new FormInput(gson.fromJson(item, map.getClass())));
        }

    }

    public String getCallback() {
        return callback;
    }

    public String getId() {
        return id;
    }

    public List getInputs() {
        return inputs;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!Conversation.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final Conversation other = (Conversation) obj;
        // Only the ids are compared, and two conversations whose ids are both null count as equal.
        if ((this.id == null) ? (other.id != null) : !this.id.equals(other.id)) {
            return false;
        }

        return true;
    }

    public Map getNodes() {
        return nodes;
    }

    public boolean isStarting() {
        return starting;
    }

    @Override
    public String toString(){
        return name + " (" + id + ")";
    }

}
