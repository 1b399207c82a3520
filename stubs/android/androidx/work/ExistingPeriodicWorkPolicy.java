// Stand-in for WorkManager (an AndroidX AAR that cannot be compiled here): runs enqueued work through the app's WorkerFactory, with only the members the app calls.
package androidx.work;

public enum ExistingPeriodicWorkPolicy {
    KEEP, UPDATE, CANCEL_AND_REENQUEUE
}
