package flow;

import java.util.concurrent.CancellationException;

import streams.FlowCollector;

// Thrown to stop collecting a flow early; carries no stack trace.
public final class AbortFlowException extends CancellationException {

    /**
     * Collector that threw this abort, kept so a handler can compare it with its own collector.
     */
    public final transient Object owner;

    public AbortFlowException(FlowCollector coroutine) {
        super("Flow was aborted, no more elements needed");
        this.owner = coroutine;
    }

    /**
     * The stack trace stays empty, so throwing this to stop early skips the stack walk.
     */
    @Override
    public final Throwable fillInStackTrace() {
        // Prevent Exception from being filled in
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
