/*
 * Supplies objects for PlayerApplication on demand and builds a new instance on every invoke.
 */
package app.core;

import app.sink.LogSink;
import app.watchdog.ApplicationRestartHandler;
import com.mellelio.androidplayer.PlayerApplication;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Lazy provider selected by index: 0 yields a LogSink, any other index yields a ApplicationRestartHandler bound
 * to the application's logger.
 */
public final class ProviderLambda extends Lambda implements Function0 {
    public final int index;
    public final PlayerApplication application;

    public ProviderLambda(PlayerApplication application, int index) {
        super(0);
        this.index = index;
        this.application = application;
    }

    @Override
    public final Object invoke() {
        switch (index) {
            case 0:
                // getLogger is called although LogSink takes no arguments and the result is
                // discarded. If getLogger throws, no LogSink is made.
                this.application.getLogger();
                return new LogSink();
            default:
                PlayerApplication application = this.application;
                // Each invoke builds a separate ApplicationRestartHandler with the application and
                // its current logger.
                RemoteLogger logger = application.getLogger();
                return new ApplicationRestartHandler(logger, application);
        }
    }
}
