package app.core;

import app.cec.CecHandler;
import app.dependencies.CoreDependencies;
import app.di.ComponentHolder;
import app.diagnostics.StackTraceFormatter;
import app.session.DisplayIdClient;
import app.status.StatusReporter;
import app.storage.ApkCallback;
import z2.Intrinsics;

/**
 * Wires the display-scoped graph: two ModuleProviders sharing this component and the application
 * container, told apart only by their index argument.
 */
public final class DisplayComponent implements ApkCallback, ComponentHolder {
    public final ApplicationComponent container;
    public final ModuleProvider firstProvider;
    public final ModuleProvider secondProvider;

    public DisplayComponent(ApplicationComponent container, ActivityComponent manager) {
        this.container = container;
        this.firstProvider = new ModuleProvider(container, this, 0);
        this.secondProvider = new ModuleProvider(container, this, 1);
    }

    /**
     * Builds CoreDependencies from container singletons; the CEC handler is created fresh on every
     * call, so callers do not share one instance.
     */
    public static CoreDependencies createDependencies(DisplayComponent component) {
        ApplicationComponent container = component.container;
        PlayerPreferences preferences = (PlayerPreferences) container.playerPreferences.get();
        StackTraceFormatter stackTraceFormatter = (StackTraceFormatter) container.diagnostics.get();
        RemoteLogger remoteLogger = (RemoteLogger) container.logger.get();
        StatusReporter statusReporter = (StatusReporter) container.statusReporter.get();

        DisplayIdClient displayIdClient = (DisplayIdClient) container.displayIdStore.get();
        RemoteLogger logger = (RemoteLogger) container.logger.get();
        // Both values are checked non-null before the handler is populated, so a missing binding
        // fails here rather than inside CecHandler.
        Intrinsics.e((Object) displayIdClient, "displayIdStore");
        Intrinsics.e((Object) logger, "logger");

        CecHandler handler = new CecHandler();
        handler.displayIdClient = displayIdClient;
        handler.logger = logger;

        return new CoreDependencies(preferences, stackTraceFormatter, remoteLogger, statusReporter, handler);
    }
}
