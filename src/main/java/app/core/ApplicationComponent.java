package app.core;

import app.boot.BootInjector;
import app.modules.Keys;
import app.player.PlayerInjector;
import j2.GeneratedComponent;
import k2.DoubleCheck;
import k2.Provider;
import k2.SingleCheck;

/**
 * Application-wide graph. Each double-check provider is built lazily at most once. Order matters
 * only for fields: providers read other fields when get() runs, so every field must be set before
 * the first get().
 */
public final class ApplicationComponent implements ApplicationInjector, SingletonInjector, BootInjector, PlayerInjector,
        dagger.hilt.android.internal.managers.c_2, dagger.hilt.android.internal.managers.g_2, GeneratedComponent {
    public final Provider applicationScope;
    public final Provider commandQueue;
    public final Provider diagnostics;
    public final Provider displayIdStore;
    public final Provider errorReporter;
    public final androidx.emoji2.text.m_2 emojiConfig;
    public final Provider logger;
    public final Provider networkMonitor;
    public final Provider playerPreferences;
    public final Provider requestConfig;
    public final Provider scopedProvider;
    public final Provider sharedPreferences;
    public final Provider statusReporter;
    public final Provider storeFactory;
    public final Provider viewerLauncher;
    public final Keys appProvider;
    public final Keys networkModule;
    public final Keys storageModule;
    public final Keys workerModule;
    public final ApplicationComponent selfComponent = this;

    public ApplicationComponent(androidx.emoji2.text.m_2 appContextModule, Keys networkModule, Keys storageModule, Keys appProvider, Keys workerModule) {
        this.appProvider = appProvider;
        this.emojiConfig = appContextModule;
        this.networkModule = networkModule;
        this.workerModule = workerModule;
        this.storageModule = storageModule;
        this.displayIdStore = DoubleCheck.provider(new SwitchProvider(this, 1));
        this.applicationScope = DoubleCheck.provider(new SwitchProvider(this, 3));
        this.sharedPreferences = DoubleCheck.provider(new SwitchProvider(this, 4));
        this.logger = DoubleCheck.provider(new SwitchProvider(this, 2));
        this.playerPreferences = DoubleCheck.provider(new SwitchProvider(this, 0));
        this.statusReporter = DoubleCheck.provider(new SwitchProvider(this, 5));
        this.requestConfig = DoubleCheck.provider(new SwitchProvider(this, 8));
        this.commandQueue = DoubleCheck.provider(new SwitchProvider(this, 7));
        // Scoped with single-check instead of double-check, so no lock is taken and the holder may
        // be built twice under a race.
        SwitchProvider holderProvider = new SwitchProvider(this, 6);
        SingleCheck singleCheck = new SingleCheck();
        singleCheck.instance = SingleCheck.UNINITIALIZED;
        singleCheck.provider = holderProvider;
        this.scopedProvider = singleCheck;
        this.storeFactory = DoubleCheck.provider(new SwitchProvider(this, 9));
        this.errorReporter = DoubleCheck.provider(new SwitchProvider(this, 10));
        this.networkMonitor = DoubleCheck.provider(new SwitchProvider(this, 11));
        this.diagnostics = DoubleCheck.provider(new SwitchProvider(this, 12));
        this.viewerLauncher = DoubleCheck.provider(new SwitchProvider(this, 13));
    }
}
