/*
 * Carries saved state for a resumable EventQueue.onSendFailure call: events, failure and result
 * are kept between steps. On resumption it stores the result, sets the sign bit of stateBits and
 * re-enters onSendFailure with nulls and itself.
 */
package analytics.queue;

import java.util.List;

import s2.BaseContinuation;

public final class ErrorHandlingContinuation extends BaseContinuation {
    public List retainedEvents;
    public Object result;
    public int stateBits;
    public List events;
    public Throwable failure;
    public final EventQueue jobs;

    public ErrorHandlingContinuation(EventQueue jobs, BaseContinuation completion) {
        super(completion);
        this.jobs = jobs;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return this.jobs.onSendFailure(null, null, null, this);
    }
}
