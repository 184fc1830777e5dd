package app.cache;

/**
 * One value kept in a CacheStore under its key. expiresAt is a time in seconds after which the
 * entry is gone; 0 keeps it until the store makes room.
 */
public class CacheEntry {
    public String key;
    public Object data;
    public long expiresAt;

    public CacheEntry(String key, Object data, long expiresAt) {
        this.key = key;
        this.data = data;
        this.expiresAt = expiresAt;
    }
}
