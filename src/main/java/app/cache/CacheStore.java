package app.cache;

import com.gallatec.qualera.AppController;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small store of JSON values in the app's files folder (cache_store/KEY.json) that keeps at most
 * capacity entries: putting one more removes the least recently written. Values come back as Gson
 * reads them (maps, lists, strings, doubles, booleans).
 */
public class CacheStore {
    private final int capacity;
    private final File folder;
    private final Gson gson = new Gson();

    public CacheStore(int capacity) {
        this.capacity = capacity;
        this.folder = new File(AppController.getInstance().getFilesDir(), "cache_store");
    }

    private File fileFor(String key) {
        return new File(folder, key + ".json");
    }

    public boolean contains(String key) {
        return get(key) != null;
    }

    /**
     * Null when the key is absent or its entry has expired.
     */
    public CacheEntry get(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Map stored = gson.fromJson(json, Map.class);
            long expiresAt = ((Number) stored.get("expires")).longValue();
            if (expiresAt > 0 && expiresAt < System.currentTimeMillis() / 1000) {
                file.delete();
                return null;
            }
            return new CacheEntry(key, stored.get("data"), expiresAt);
        } catch (Exception e) {
            return null;
        }
    }

    public void put(CacheEntry entry) {
        folder.mkdirs();
        Map stored = new LinkedHashMap();
        stored.put("expires", entry.expiresAt);
        stored.put("data", entry.data);
        try {
            Files.write(fileFor(entry.key).toPath(), gson.toJson(stored).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = folder.listFiles();
        if (files != null && files.length > capacity) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            for (int i = 0; i < files.length - capacity; i++) {
                files[i].delete();
            }
        }
    }
}
