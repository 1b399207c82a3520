/*
 * Holds listener callbacks and hands each broadcast event to every one of them in subscription
 * order. Both methods synchronize on the same lock object. Dispatch copies the list under that
 * lock and calls the listeners outside it, so a listener can subscribe during dispatch without
 * blocking and only sees events from the next dispatch on.
 */
package app.viewer;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

import events.BroadcastEvent;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class EventBus {
    public final ArrayList listeners = new ArrayList();
    public final Object lock = new Object();

    public final void dispatch(BroadcastEvent event) {
        event.toString();
        // Listeners are copied under the lock and notified without holding it
        Iterable snapshot;
        synchronized(this.lock) {
            snapshot = CollectionsKt.toList(this.listeners);
        }

        Iterator iterator = snapshot.iterator();

        while(iterator.hasNext()) {
            Function1 listener = (Function1)iterator.next();
            listener.invoke(event);
        }

    }

    /**
     * The source is only null-checked. A listener already present by equals is not added twice.
     */
    public final void subscribe(String source, Function1 listener) {
        Intrinsics.checkNotNullParameter(source, "source");
        Intrinsics.checkNotNullParameter(listener, "listener");
        synchronized(this.lock) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }
}
