package app.boot;

/** Entry point through which BootUpReceiver reaches the application component. */
public interface BootInjector {
}
