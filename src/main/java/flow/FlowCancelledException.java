/*
 * Abstract CancellationException subtype, so any handler for CancellationException also catches
 * it.
 */
package flow;

import java.util.concurrent.CancellationException;

public abstract class FlowCancelledException extends CancellationException {}
