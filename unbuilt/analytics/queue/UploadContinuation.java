/*
 * Saves state for a resumable ServiceHolder.upload call. On resumption it records the result, ORs
 * Integer.MIN_VALUE into stateBits, and calls upload on the owner, passing itself.
 */
package analytics.queue;

import A0.ServiceHolder;
import P2.ApkCallback;
import s2.BaseContinuation;

public final class UploadContinuation extends BaseContinuation {
    public ServiceHolder store;
    public ApkCallback fields;
    public Object result;
    public int stateBits;
    public final ServiceHolder owner;

    public UploadContinuation(ServiceHolder owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.upload(this);
    }
}
