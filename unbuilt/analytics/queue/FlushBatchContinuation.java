/*
 * Saves state for a resumable EventQueue.replayPersisted call, such as the pending events, flush
 * reason and payload. invokeSuspend records the result, sets the top bit of stateBits and
 * re-enters replayPersisted with this object and a null middle argument.
 */
package analytics.queue;

import java.util.List;

import P2.ProviderRecord;
import s2.BaseContinuation;

public final class FlushBatchContinuation extends BaseContinuation {
    public List pendingEvents;
    public ProviderRecord sink;
    public Object result;
    public int stateBits;
    public FlushReason reason;
    public Object payload;
    public final EventQueue jobs;

    public FlushBatchContinuation(EventQueue jobs, BaseContinuation completion) {
        super(completion);
        this.jobs = jobs;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return EventQueue.replayPersisted(this.jobs, null, this);
    }
}
