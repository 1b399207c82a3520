/*
 * Holds the suspended state of BackoffRetry.retryWithBackoff between resumptions; on resumption it
 * records the outcome and calls retryWithBackoff again with itself as the continuation.
 */
package app.analytics;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class InsertContinuation extends ContinuationImpl {

    public final BackoffRetry $this_invokeInsertWithRetry;

    public Function1 L$0;

    public Function1 L$1;

    public int I$0;

    public Object result;

    public int label;

    public long maxDelay;

    public InsertContinuation(BackoffRetry backoffRetry, ContinuationImpl continuation) {
        super(continuation);
        $this_invokeInsertWithRetry = backoffRetry;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Mark the continuation as resumed before re-entering the suspend function.
        label |= 0x80000000;
        // The other arguments passed here are zero and null.
        return $this_invokeInsertWithRetry.retryWithBackoff(0, 0L, null, null, this);
    }
}
