/*
 * Drives a StateRegistry for a StateRegistryOwner through three steps that must come in order:
 * attach while the owner is initializing, restore before the owner is started, and save whenever
 * asked. ignoreRolloutPct works here as the flag that records attach has run, so restore can
 * attach when needed. Attach and restore check the registry's attached and restored flags and
 * throw IllegalStateException when a step repeats or comes out of order.
 */
package player.update;

import arch.AdditionsIterator;
import arch.IterableMap;

import registry.StateProvider;
import registry.StateRegistry;
import registry.StateRegistryOwner;

import android.os.Bundle;

import androidx.lifecycle.o_2;
import androidx.savedstate.Recreator;

import java.util.Map;

// Library part (androidx.savedstate SavedStateRegistryController: performAttach/Restore/Save)
// that R8 merged into the app's UpdateChecker; the app's update check is in
// src/main/java/player/update/UpdateChecker.java.
/**
 * Checks for APK updates; the same class also acts as the saved-state
 * controller of a registry owner, so its fields serve both roles.
 */
public final class UpdateChecker {
    /**
     * Set true by performAttach; performRestore reads it so it does not attach twice.
     */
    public boolean ignoreRolloutPct;
    public final StateRegistryOwner owner;
    /**
     * Always holds the StateRegistry made by the constructor; it is typed Object, so every use
     * casts it.
     */
    public final Object savedStateRegistry;

    public UpdateChecker(StateRegistryOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new StateRegistry();
    }

    public final void performAttach() {
        StateRegistryOwner registryOwner = this.owner;
        androidx.lifecycle.w_2 lifecycle = registryOwner.getLifecycle();
        // Attaching is allowed only while the lifecycle's d value is INITIALIZED; at any other
        // value it throws.
        if (lifecycle.d != o_2.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        }
        lifecycle.a(new Recreator(registryOwner));
        StateRegistry stateRegistry = (StateRegistry) this.savedStateRegistry;
        stateRegistry.getClass();
        // A registry can be attached only once; a second attach throws.
        if (stateRegistry.attached) {
            throw new IllegalStateException("SavedStateRegistry was already attached.");
        }
        lifecycle.a(new androidx.activity.e_2(2, stateRegistry));
        stateRegistry.attached = true;
        this.ignoreRolloutPct = true;
    }

    public final void performRestore(Bundle bundle) {
        // Restore attaches first if attach has not run; the STARTED check below still applies
        // after that.
        if (!this.ignoreRolloutPct) {
            performAttach();
        }
        androidx.lifecycle.w_2 lifecycle = this.owner.getLifecycle();
        // Restoring at STARTED or later throws, and the message includes the current value.
        if (lifecycle.d.compareTo(o_2.STARTED) >= 0) {
            String message = "performRestore cannot be called when owner is " + lifecycle.d;
            throw new IllegalStateException(message.toString());
        }
        StateRegistry stateRegistry = (StateRegistry) this.savedStateRegistry;
        if (!stateRegistry.attached) {
            throw new IllegalStateException("You must call performAttach() before calling performRestore(Bundle).");
        }
        if (stateRegistry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // Only the nested bundle under the registry key is kept; a null bundle or a missing key
        // leaves restoredState null. restored is set either way, so a second restore throws.
        stateRegistry.restoredState = bundle != null ? bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key") : null;
        stateRegistry.restored = true;
    }

    public final void performSave(Bundle bundle) {
        StateRegistry stateRegistry = (StateRegistry) this.savedStateRegistry;
        stateRegistry.getClass();
        Bundle bundle2 = new Bundle();
        // Restored entries are copied first, so a provider's saveState replaces any restored entry
        // with the same key while other restored keys carry over.
        Bundle bundle3 = (Bundle) stateRegistry.restoredState;
        if (bundle3 != null) {
            bundle2.putAll(bundle3);
        }
        IterableMap components = (IterableMap) stateRegistry.components;
        components.getClass();
        AdditionsIterator iterator = new AdditionsIterator(components);
        components.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            bundle2.putBundle((String) entry.getKey(), ((StateProvider) entry.getValue()).saveState());
        }
        // With no restored state and no provider output, nothing is written and the caller's
        // bundle is left as it was.
        if (bundle2.isEmpty()) {
            return;
        }
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", bundle2);
    }
}
