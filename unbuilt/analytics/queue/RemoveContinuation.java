/*
 * Saves state for a resumable ServiceHolder.remove call, including the ids being removed.
 * invokeSuspend stores the result, sets the top bit of stateBits and calls remove on the owner
 * with null and itself.
 */
package analytics.queue;

import java.util.List;

import A0.ServiceHolder;
import P2.ApkCallback;
import s2.BaseContinuation;

public final class RemoveContinuation extends BaseContinuation {
    public List ids;
    public ServiceHolder store;
    public ApkCallback fields;
    public Object result;
    public int stateBits;
    public final ServiceHolder owner;

    public RemoveContinuation(ServiceHolder owner, BaseContinuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return this.owner.remove(null, this);
    }
}
