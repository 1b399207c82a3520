/*
 * Holds one process-wide single-thread executor, created when the class loads, so tasks submitted
 * to it run one at a time in submission order.
 */
package app.provisioning;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single-thread background executor for USB I/O operations.
 */
public abstract class BackgroundExecutor {
    public static final ExecutorService executor;

    static {
        ExecutorService service = Executors.newSingleThreadExecutor();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(service, "newSingleThreadExecutor()");
        executor = service;
    }
}
