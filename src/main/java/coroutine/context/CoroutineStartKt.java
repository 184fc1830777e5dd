package coroutine.context;

import base.Result;
import base.Unit;

import functions.Operation;

import util.Checks;

import intrinsics.Coroutines;

public abstract class CoroutineStartKt {

    /**
     * Creates a coroutine from the given function, intercepts it and resumes it with Unit.
     */
    public static final void startCoroutine(Operation start, Object value, Continuation completion) {
        // Both the start operation and the completion must be non-null.
        Checks.checkNotNull(start, "<this>");
        Checks.checkNotNull(completion, "completion");

        // Interception happens before the first resume, so the first step already runs under the
        // context's interceptor.
        final Continuation intercepted = Coroutines.intercepted(Coroutines.createCoroutine(start, value, completion));

        Result.Companion companion = Result.Companion;
        intercepted.resumeWith(Result.constructorImpl(Unit.INSTANCE));
    }
}
