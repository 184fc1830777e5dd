package literature;

import com.gallatec.qualera.AppController;
import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import app.helpers.AppConfig;
import app.helpers.FileUtils;

/**
 * The literature texts that ship with the app (DATA_FILE in assets: a JSON object of title to
 * sections, each section a heading and its text), in the file's order.
 */
public class LiteratureCatalog {
    public static final String DATA_FILE = "app/literature.json";

    LinkedHashMap<String, LinkedHashMap<String, String>> books;

    public LiteratureCatalog() {
        String json = FileUtils.readAssetText(AppController.getInstance().getApplicationContext(), DATA_FILE);
        books = AppConfig.gson.fromJson(json,
                new TypeToken<LinkedHashMap<String, LinkedHashMap<String, String>>>() {}.getType());
    }

    /**
     * Each title with its sections.
     */
    public Set getEntries() {
        return books.entrySet();
    }

    public String[] getNames() {
        return books.keySet().toArray(new String[0]);
    }

    /**
     * The sections of a title, heading to text, in reading order.
     */
    public Map getContents(String name) {
        return books.get(name);
    }
}
