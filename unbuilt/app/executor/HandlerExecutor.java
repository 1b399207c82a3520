/*
 * Adapts a handler to Executor: each command is posted to the held handler and runs in post order
 * on that handler's thread.
 */
package app.executor;

import support.HandlerHolder;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Executor that posts tasks to a handler. */
public final class HandlerExecutor implements Executor {

    public final HandlerHolder handlerHolder;

    public HandlerExecutor(HandlerHolder handlerHolder) {
        this.handlerHolder = handlerHolder;
    }

    @Override
    public final void execute(Runnable command) {
        ((Handler) this.handlerHolder.handler).post(command);
    }
}
