package app.cec;

import app.core.RemoteLogger;
import app.session.DisplayIdClient;

/** Where the activation steps look up a stored display id, and where they report. */
public final class ActivationState {
    /**
     * Both fields can be changed and stay null until assigned.
     */
    public DisplayIdClient displayIdClient;
    public RemoteLogger logger;
}
