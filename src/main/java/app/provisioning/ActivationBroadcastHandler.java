/*
 * Adapts two one-argument callbacks for the activation screen, chosen by mode. Mode 0 takes a
 * broadcast event and, for the remote mass activation action, starts activation through the
 * activity's view model with a display id or claim id and the current session environment. Any
 * other mode takes the scanned SSID string and, when the device is offline, reloads the activity's
 * start page. Both paths return Unit.
 */
package app.provisioning;

import com.mellelio.androidplayer.activation.ActivationActivity;

import app.network.ConnectivityUtils;
import events.BroadcastEvent;
import app.activation.state.ActivationIdType;
import app.session.SessionManager;

import java.util.Map;

/**
 * Handles remote mass-activation broadcasts and Wi-Fi scan updates for ActivationActivity.
 */
public final class ActivationBroadcastHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int mode;
    public final ActivationActivity activity;

    public ActivationBroadcastHandler(ActivationActivity activity, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object arg) {
        // Mode is fixed at construction, so each instance always takes the same branch, and the
        // cast below fails if the argument type does not match the mode.
        switch (mode) {
            case 0:
                BroadcastEvent event = (BroadcastEvent) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "broadcastedEvent");
                if (event.action.equals("com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION")) {
                    ActivationActivity self = this.activity;
                    Map<String, String> params = event.data;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(params, "params");
                    // A missing map key gives null, which is handled the same way as a blank
                    // value.
                    String displayId = params.get("displayId");
                    String claimId = params.get("claimId");
                    int environment = SessionManager.environment;
                    // A display id takes precedence over a claim id
                    if (displayId != null && !kotlin.text.StringsKt.isBlank(displayId)) {
                        self.getActivationViewModel().activate(ActivationIdType.DISPLAY_ID, displayId, environment);
                    } else if (claimId != null && !kotlin.text.StringsKt.isBlank(claimId)) {
                        self.getActivationViewModel().activate(ActivationIdType.CLAIM_ID, claimId, environment);
                    }
                }
                return kotlin.Unit.INSTANCE;
            default:
                String ssids = (String) arg;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ssids, "ssids");
                ActivationActivity self = this.activity;
                self.getLocalClassName();
                // The SSID string itself is not used; a scan update only triggers reloading the
                // start page while offline.
                if (!ConnectivityUtils.isOnline(self)) {
                    self.loadPage(self.getStartUrl());
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
