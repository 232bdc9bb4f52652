/*
 * Fold function that checks an emitting context against a collector's context, counting matching
 * elements and rejecting emissions that come from a foreign job.
 */
package flow;

import coroutines.Element;
import coroutines.Key;

import functions.Function2;

import jobs.ChildHandle;
import jobs.ChildRegistry;
import jobs.Job;
import jobs.JobKey;

import scopes.ScopeCoroutine;

public final class FlowInvariantChecker implements Function2 {

    public final CollectorScope collector;

    public FlowInvariantChecker(CollectorScope collector) {
        this.collector = collector;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The running count arrives boxed. A non-Job element adds 1 only if the collector's
        // context holds that very instance; otherwise the count becomes Integer.MIN_VALUE.
        // Example: two matching elements and no job give 0, then 1, then 2.
        int i = (int) obj;
        Element element = (Element) obj2;
        Key key = element.getKey();
        Element element2 = collector.context.get(key);
        if (key != JobKey.INSTANCE) {
            if (element != element2) {
                return Integer.MIN_VALUE;
            }
            return Integer.valueOf(i + 1);
        }
        Job job = (Job) element2;
        element = (Job) element;

        // Walk up through scope coroutines until the collector's job or a non-scope job is reached
        while (true) {
            if (element == null) {
                element = null;
                break;
            } else if (element == job || !(element instanceof ScopeCoroutine)) {
                break;
            } else {

                ScopeCoroutine coroutine = (ScopeCoroutine) element;
                ChildHandle handle = (ChildHandle) ChildRegistry.childJobs.get(coroutine);

                if (handle != null) element = handle.getParent();
                else element = null;
            }
        }
        // When the collector has no job, the walk must end at null to pass, and in that case the
        // count is returned unchanged instead of being incremented.
        if (element != job) {
            throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + element + ", expected child of " + job + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
        }
        return job != null ? i + 1 : i;
    }
}
