// Stand-in for WorkManager (an AndroidX AAR that cannot be compiled here): runs enqueued work through the app's WorkerFactory, with only the members the app calls.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();

    @Override
    final Result runWork() {
        return doWork();
    }
}
