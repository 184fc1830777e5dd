/*
 * Singleton empty coroutine context that holds no elements. Lookups return null, removing a key
 * returns the context itself, adding a context returns that context, and folding returns the
 * initial value unchanged.
 */
package coroutine.context;

import java.io.Serializable;

import functions.Operation;

import util.Checks;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
        super();
    }

    /**
     * Deserialization returns the shared INSTANCE, so only one instance exists and identity
     * comparisons keep working.
     */
    private Object readResolve() {
        return INSTANCE;
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        Checks.checkNotNull(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        Checks.checkNotNull(context, "context");
        // Adding to the empty context returns the other context itself, with no wrapper.
        return context;
    }

    @Override
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        Checks.checkNotNull(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // All instances resolve to one object, so a constant hash of 0 agrees with identity
        // equality.
        return 0;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public Object fold(Object initial, Operation operation) {
        Checks.checkNotNull(operation, "operation");
        return initial;
    }
}
