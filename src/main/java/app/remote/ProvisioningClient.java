package app.remote;

import android.content.Context;

/** The application context for the provisioning steps. */
public final class ProvisioningClient {
    public final Context context;

    public ProvisioningClient(Context context) {
        // Callers pass the application context, since an activity context would be held as long as
        // this object.
        this.context = context;
    }
}
