/*
 * Saves state for a resumable EventQueue.enqueue call, including a fields map and retry state.
 * invokeSuspend stores the result, sets the sign bit of stateBits without touching its lower bits,
 * and calls enqueue with null and itself.
 */
package analytics.queue;

import java.util.LinkedHashMap;

import H2.ProviderFactory;
import P2.ApkCallback;
import s2.BaseContinuation;

public final class RetryContinuation extends BaseContinuation {
    public LinkedHashMap fieldsMap;
    public Object retryState;
    public int stateBits;
    public ProviderFactory request;
    public ApkCallback policy;
    public Object result;
    public final EventQueue jobs;

    public RetryContinuation(EventQueue jobs, BaseContinuation completion) {
        super(completion);
        this.jobs = jobs;
    }

    @Override
    public final Object invokeSuspend(Object result) throws Throwable {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return this.jobs.enqueue(null, this);
    }
}
