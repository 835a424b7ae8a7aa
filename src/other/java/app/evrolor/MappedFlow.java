/*
 * Wraps an upstream flow so that collecting it passes the downstream receiver through a
 * MappingCollector whose variant number comes from caseIndex. Each call to collect builds one
 * fresh collector, asks upstream to collect into it with the caller's continuation unchanged, and
 * then returns either the suspension marker or the unit value.
 */
package app.evrolor;

import app.coroutine.SuspendContinuation;
import app.dispatch.MappingCollector;
import app.flow.DataFlow;
import app.flow.FlowReceiver;
import app.runtime.UnitValue;
import app.suspension.SuspendState;

/**
 * Collects upstream through a MappingCollector whose variant is chosen by caseIndex. The mapping
 * is not identity: 0→1, 1→3, 2→4, 3→2, 4→5 up to 11→12, and any other index →13.
 */
public final class MappedFlow implements DataFlow {
    /**
     * Fixed at construction and never checked. Indexes outside 0 to 11 all reach the default
     * branch, so -1 and 40 both select variant 13.
     */
    public final int caseIndex;
    /**
     * Not null-checked here. A null upstream only fails, with NullPointerException, when collect
     * first dereferences it.
     */
    public final DataFlow upstream;

    /**
     * The arguments come in the order upstream, index, which differs from the order the fields are
     * declared in.
     */
    public MappedFlow(DataFlow upstream, int caseIndex) {
        this.caseIndex = caseIndex;
        this.upstream = upstream;
    }

    @Override
    public final Object collect(FlowReceiver flowReceiver, SuspendContinuation continuation) {
        // The branches differ only in the variant number given to MappingCollector. For example,
        // caseIndex 2 passes variant 4 and caseIndex 9 passes 10.
        switch (this.caseIndex) {
            case 0: {
                // A new collector wraps flowReceiver on every call, so concurrent or repeated
                // collections never share one collector instance.
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 1), continuation);
                // The suspension marker is passed through unchanged. Any other result becomes the
                // unit value, so callers never see upstream's return value.
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 1: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 3), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 2: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 4), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            // Index 3 is the only one that maps downward, to 2, while indexes 1 and 2 map upward
            // to 3 and 4.
            case 3: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 2), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 4: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 5), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 5: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 6), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 6: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 7), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 7: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 8), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 8: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 9), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 9: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 10), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 10: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 11), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            case 11: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 12), continuation);
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
            // Catches every index not listed above, including negative values, so the switch never
            // falls through without collecting.
            default: {
                Object collected = this.upstream.collect(new MappingCollector(flowReceiver, 13), continuation);
                // Collection happens before the check, so upstream runs even when its eventual
                // result is discarded in favour of the unit value.
                return collected == SuspendState.COROUTINE_SUSPENDED ? collected : UnitValue.INSTANCE;
            }
        }
    }
}
