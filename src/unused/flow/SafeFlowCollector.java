/*
 * Abstract suspend lambda built with 0 and no completion; subclasses implement handleIndex.
 */
package flow;

import streams.FunctionBase;
import streams.SuspendLambda;

public abstract class SafeFlowCollector extends SuspendLambda implements FunctionBase {

    protected SafeFlowCollector() {
        super(0, null);
    }

    public abstract void handleIndex(int i);

}
