// Stand-in for WorkManager (an AndroidX AAR that cannot be compiled here): runs enqueued work through the app's WorkerFactory, with only the members the app calls.
package androidx.work;

public final class OneTimeWorkRequest extends WorkRequest {
    private OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass) {
        super(workerClass, 0L);
    }

    public static OneTimeWorkRequest from(Class<? extends ListenableWorker> workerClass) {
        return new OneTimeWorkRequest(workerClass);
    }
}
