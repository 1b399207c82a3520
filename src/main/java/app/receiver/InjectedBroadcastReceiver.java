/*
 * Fills a receiver's preferences from the Hilt entry point on its first broadcast. Double-checked
 * locking means concurrent first calls inject only once, and subclasses call super.onReceive
 * before reading the preferences.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.ApplicationComponent;
import app.core.PlayerPreferences;
import app.player.PlayerInjector;

import dagger.hilt.EntryPoints;

public abstract class InjectedBroadcastReceiver extends BroadcastReceiver {

    /**
     * Track whether the receiver has been injected.
     */
    public volatile boolean initialized = false;
    public final Object lock = new Object();

    public void onReceive(Context context, Intent intent) {
        // The volatile flag lets later calls skip the lock; it is checked again inside because
        // another thread may finish injecting while this one waits.
        if (!this.initialized) {
            synchronized (this.lock) {
                if (!this.initialized) {
                    PlayerInjector entryPoint = EntryPoints.get(context.getApplicationContext(), PlayerInjector.class);
                    ((PlayerEventReceiver) this).playerPreferences =
                            (PlayerPreferences) ((ApplicationComponent) entryPoint).playerPreferences.get();

                    this.initialized = true;
                }
            }
        }
    }
}
