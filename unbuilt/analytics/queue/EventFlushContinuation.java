/*
 * Keeps saved state for a resumable EventQueue.flush call, including a limits reference and the
 * current event key and value. invokeSuspend stores the result, sets the top bit of stateBits and
 * calls flush with itself.
 */
package analytics.queue;

import s2.BaseContinuation;

import z2.Ref;

public final class EventFlushContinuation extends BaseContinuation {
    public Object scratch;
    public Object result;
    public int stateBits;
    public Ref limits;
    public Object eventKey;
    public Object eventValue;
    public final EventQueue jobs;

    public EventFlushContinuation(EventQueue jobs, BaseContinuation completion) {
        super(completion);
        this.jobs = jobs;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return this.jobs.flush(this);
    }
}
