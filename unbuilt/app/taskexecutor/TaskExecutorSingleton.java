/*
 * Lazily creates one process-wide TaskExecutorSingleton with double-checked locking; the instance
 * holds a MainThreadExecutor as its delegate.
 */
package app.taskexecutor;

import r0.y_2;

public final class TaskExecutorSingleton extends y_2 {
    public static volatile TaskExecutorSingleton instance;
    public static final c0.c_2 sharedTask = new c0.c_2(1);
    public final MainThreadExecutor delegate = new MainThreadExecutor();

    public static TaskExecutorSingleton getInstance() {
        // The volatile read skips locking once the instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (TaskExecutorSingleton.class) {
            if (instance == null) {
                instance = new TaskExecutorSingleton();
            }
        }
        return instance;
    }
}
