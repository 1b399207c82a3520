package app.messaging;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Tells the connection manager whenever the default network comes, goes or changes. */
public final class NetworkCallbackListener extends ConnectivityManager.NetworkCallback {
    public final ConnectionStateManager manager;

    public NetworkCallbackListener(ConnectionStateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAvailable(Network network) {
        // Available, changed and lost all make the same call with false, so this argument does not
        // tell the manager which event happened.
        manager.onNetworkChanged(false);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        manager.onNetworkChanged(false);
    }

    @Override
    public void onLost(Network network) {
        manager.onNetworkChanged(false);
    }
}
