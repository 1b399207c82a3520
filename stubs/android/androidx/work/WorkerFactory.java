// Stand-in for WorkManager (an AndroidX AAR that cannot be compiled here): runs enqueued work through the app's WorkerFactory, with only the members the app calls.
package androidx.work;

import android.content.Context;

public abstract class WorkerFactory {
    public abstract ListenableWorker createWorker(Context appContext, String workerClassName, WorkerParameters workerParameters);
}
