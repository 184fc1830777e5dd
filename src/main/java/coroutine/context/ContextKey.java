package coroutine.context;

import functions.Caster;

import util.Checks;

/**
 * Key that can stand for a more general base key and narrow elements found under it through
 * safeCast.
 */
public abstract class ContextKey implements CoroutineContext.Key {
    private final Caster safeCast;
    private final CoroutineContext.Key topmostKey;

    public ContextKey(CoroutineContext.Key baseKey, Caster safeCast) {
        super();

        Checks.checkNotNull(baseKey, "baseKey");
        Checks.checkNotNull(safeCast, "safeCast");

        this.safeCast = safeCast;
        // Flattens chains of keys. If C is built on B and B on A, C's topmostKey is A's base key,
        // not B.
        this.topmostKey = baseKey instanceof ContextKey
                ? ((ContextKey) baseKey).topmostKey
                : baseKey;
    }

    /**
     * Checks if the given key is this key or the topmost base key of this key.
     */
    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        Checks.checkNotNull(key, "key");
        // Compares by identity only. An equal but distinct key object does not match.
        return key == this || topmostKey == key;
    }

    /**
     * Casts the element with the safe cast function of this key.
     */
    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Checks.checkNotNull(element, "element");
        return (CoroutineContext.Element) safeCast.invoke(element);
    }
}
