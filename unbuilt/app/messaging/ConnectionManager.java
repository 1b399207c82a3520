/*
 * Cancels each child of the Job found in the scope's coroutine context by walking its children
 * sequence, and leaves that Job itself running. When the context holds no Job, nothing happens.
 */
package app.messaging;

import coroutines.ChildrenSequence;
import coroutines.Coroutines;
import coroutines.Job;
import coroutines.JobElement;
import coroutines.JobKey;

import sequence.SequenceIterator;

import scopes.CoroutineScope;

import dispatchers.IoDispatchers;

import app.net.tls.StackTraces;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import android.content.Context;
import android.net.ConnectivityManager;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionManager {
    // kotlinx's cancelChildren, as R8 inlined it into stop(); the app calls JobKt.cancelChildren.
    public final void stop() {
        // The Job is looked up by its key in the coroutine context. A context without one yields
        // null.
        JobElement element = (JobElement) this.scope.coroutineContext.get(JobKey.KEY);
        if (element != null) {
            Job job = (Job) element;
            // The iterator and the children sequence refer to each other; both links are set
            // before iteration starts.
            SequenceIterator iterator = new SequenceIterator();
            ChildrenSequence children = new ChildrenSequence(job, iterator);
            children.iterator = iterator;
            iterator.sequence = children;
            while (iterator.hasNext()) {
                JobElement element2 = (JobElement) iterator.next();
                // Each child is cancelled with a null cause.
                element2.cancel(null);
            }
        }
    }
}
