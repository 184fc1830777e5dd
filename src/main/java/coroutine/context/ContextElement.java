/*
 * Base class for a coroutine context element that keeps its own key. Lookup, removal, combining
 * and folding are all forwarded to the shared Element.DefaultImpls helpers, so a subclass only
 * needs to supply the key.
 */
package coroutine.context;

import functions.Operation;

import util.Checks;

public abstract class ContextElement implements CoroutineContext.Element {
    private final CoroutineContext.Key key;

    public ContextElement(CoroutineContext.Key key) {
        super();

        // The key is checked for null at construction and cannot change afterward.
        Checks.checkNotNull(key, "key");
        this.key = key;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        // Hands this element and the key to the default helper instead of deciding here.
        return Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return Element.DefaultImpls.plus(this, context);
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return Element.DefaultImpls.get(this, key);
    }

    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        return Element.DefaultImpls.fold(this, initial, operation);
    }
}
