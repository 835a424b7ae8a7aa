/*
 * Saves the value a suspended MappingCollector.emit call resumes with and re-enters emit with this
 * same continuation.
 */
package app.evrolor;

import app.continuation.ContinuationBase;
import app.coroutine.SuspendContinuation;
import app.dispatch.MappingCollector;

public final class RetryContinuation extends ContinuationBase {
    public Object result;
    public int label;
    public final MappingCollector collector;

    public RetryContinuation(MappingCollector collector, SuspendContinuation continuation) {
        super(continuation);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label before the re-entry, e.g. 1 becomes 0x80000001.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
