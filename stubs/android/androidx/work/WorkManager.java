// Stand-in for WorkManager (an AndroidX AAR that cannot be compiled here): runs enqueued work through the app's WorkerFactory, with only the members the app calls.
package androidx.work;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs each request on a background thread through the worker factory the application's
 * Configuration.Provider gives: periodic work at once and then every interval, and retried work
 * again after a short backoff.
 */
public final class WorkManager {
    private static final long RETRY_BACKOFF_MILLIS = 30_000L;
    private static WorkManager instance;

    private final Context context;
    private final WorkerFactory workerFactory;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, ScheduledFuture<?>> uniqueWork = new HashMap<>();

    private WorkManager(Context context, WorkerFactory workerFactory) {
        this.context = context;
        this.workerFactory = workerFactory;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            if (instance != null) {
                instance.executor.shutdownNow();
            }
            instance = new WorkManager(app, ((Configuration.Provider) app).getWorkManagerConfiguration().getWorkerFactory());
        }
        return instance;
    }

    public synchronized void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        ScheduledFuture<?> existing = uniqueWork.get(uniqueWorkName);
        if (existing != null) {
            if (policy == ExistingPeriodicWorkPolicy.KEEP) {
                return;
            }
            existing.cancel(false);
        }
        uniqueWork.put(uniqueWorkName, executor.scheduleAtFixedRate(() -> run(request, 0), 0L, request.intervalMillis, TimeUnit.MILLISECONDS));
    }

    private void run(WorkRequest request, int attempt) {
        ListenableWorker worker = workerFactory.createWorker(context, request.workerClassName, new WorkerParameters(request.id, attempt));
        // A null worker skips the run here. WorkManager instead builds the worker by reflection.
        if (worker == null) {
            return;
        }
        ListenableWorker.Result result;
        try {
            result = worker.runWork();
        } catch (RuntimeException e) {
            result = ListenableWorker.Result.failure();
        }
        if (result instanceof ListenableWorker.Result.Retry) {
            // Retries come at a fixed 30 s here, unlike WorkManager, whose default backoff is
            // exponential starting at 30 s.
            executor.schedule(() -> run(request, attempt + 1), RETRY_BACKOFF_MILLIS, TimeUnit.MILLISECONDS);
        }
    }
}
