// Stand-in for androidx.startup (an AndroidX AAR that cannot be compiled here): only the members the app calls.
package androidx.startup;

/** Thrown when an initializer cannot be found, made or run. */
public final class StartupException extends RuntimeException {
    public StartupException(String message) {
        super(message);
    }

    public StartupException(Throwable throwable) {
        super(throwable);
    }
}
