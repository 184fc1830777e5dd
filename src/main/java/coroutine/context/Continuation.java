package coroutine.context;

/**
 * Callback that receives a coroutine's result together with the context it runs in.
 */
public interface Continuation {

    public CoroutineContext getContext();

    /**
     *  Resumes the coroutine with the given result.
     */
    public void resumeWith(Object result);
}
