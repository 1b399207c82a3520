/*
 * Holds the SwitchProvider that created it. Binding id 6 produces it, and SingleCheck caches it in
 * ApplicationComponent.
 */
package app.core;

public final class SingletonHolder {
    public final SwitchProvider switchProvider;

    public SingletonHolder(SwitchProvider switchProvider) {
        this.switchProvider = switchProvider;
    }
}
