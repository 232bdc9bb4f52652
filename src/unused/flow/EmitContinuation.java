/*
 * Continuation for SafeCollector.emit: it stores the resumed result, sets the sign bit of label,
 * and then re-enters emit with itself and a null value.
 */
package flow;

import continuations.ContinuationImpl;

import coroutines.Continuation;

public final class EmitContinuation extends ContinuationImpl {

    public final SafeCollector flow;
    public Object result;
    public int label;

    public EmitContinuation(SafeCollector safeCollector, Continuation continuation) {
        super(continuation);
        this.flow = safeCollector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return flow.emit(null, this);
    }
}
