package app.watchdog;

/** Entry point through which the watchdog service reaches its service component. */
public interface WatchdogInjector {
}
