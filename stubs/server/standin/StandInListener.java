// A stand-in for the app's outside services, for tests and runs: starts the stand-in server and
// makes the JVM trust it before the first test, so the app's clients trust it from its start on.
package standin;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public final class StandInListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        StandIn.start();
    }
}
