// Stand-in for WorkManager (an AndroidX AAR that cannot be compiled here): runs enqueued work through the app's WorkerFactory, with only the members the app calls.
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    final UUID id = UUID.randomUUID();
    final String workerClassName;
    final long intervalMillis;

    WorkRequest(Class<? extends ListenableWorker> workerClass, long intervalMillis) {
        this.workerClassName = workerClass.getName();
        this.intervalMillis = intervalMillis;
    }
}
