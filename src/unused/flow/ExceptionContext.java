/*
 * Coroutine context that carries a Throwable alongside a wrapped context.
 */
package flow;

import coroutines.CoroutineContext;
import coroutines.Element;
import coroutines.Key;

import functions.Function2;

public final class ExceptionContext implements CoroutineContext {

    public final Throwable exception;
    public final CoroutineContext context;

    public ExceptionContext(CoroutineContext coroutineContext, Throwable th) {
        this.context = coroutineContext;
        this.exception = th;
    }

    /**
     * All four context operations forward to the wrapped context, so folds and lookups behave as
     * if the exception were absent, and plus and minusKey return the wrapped context's results
     * without this holder.
     */
    @Override
    public final Object fold(Object obj, Function2 function2) {
        return this.context.fold(obj, function2);
    }

    @Override
    public final Element get(Key key) {
        return this.context.get(key);
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        return this.context.plus(coroutineContext);
    }
}
