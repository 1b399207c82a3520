package app.provisioning;

import com.mellelio.androidplayer.activation.ActivationActivity;

import common.ConnectivityUtils;
import events.BroadcastEvent;
import model.ActivationIdType;
import app.session.SessionManager;

import java.util.Map;

/**
 * Handles remote mass-activation broadcasts and Wi-Fi scan updates for ActivationActivity.
 */
public final class ActivationBroadcastHandler extends z2.h implements y2.l_2 {
    public final int mode;
    public final ActivationActivity activity;

    public ActivationBroadcastHandler(ActivationActivity activityInstance, int mode) {
        super(1);
        this.mode = mode;
        this.activity = activityInstance;
    }

    @Override
    public final Object f(Object arg) {
        // Mode 0 takes a broadcast event, and any other mode takes a Wi-Fi scan string. Both
        // always return the same completion value.
        switch (mode) {
            case 0:
                BroadcastEvent event = (BroadcastEvent) arg;
                z2.g_2.e(event, "broadcastedEvent");
                // Events with any other action are ignored, and no identifier is submitted for
                // them.
                if (event.action.equals("com.mellelio.androidplayer.REMOTE_MASS_ACTIVATION")) {
                    ActivationActivity self = this.activity;
                    Map<String, String> params = event.params;
                    z2.g_2.e(params, "params");
                    String displayId = params.get("displayId");
                    String claimId = params.get("claimId");
                    int session = SessionManager.environment;
                    int env = SessionManager.environment;
                    // A display id takes precedence over a claim id
                    if (displayId != null && !G2.d.f0(displayId)) {
                        self.getActivationViewModel().submitIdentifier(ActivationIdType.DISPLAY_ID, displayId, env);
                    } else if (claimId != null && !G2.d.f0(claimId)) {
                        self.getActivationViewModel().submitIdentifier(ActivationIdType.CLAIM_ID, claimId, env);
                    }
                }
                return l2.h.a;
            default:
                // The scan string is not read beyond the null check. It only triggers a reload of
                // the start page while the network is unavailable.
                String ssid = (String) arg;
                z2.g_2.e(ssid, "ssids");
                ActivationActivity self = this.activity;
                self.getLocalClassName();
                if (!ConnectivityUtils.isNetworkAvailable(self)) {
                    self.loadPage(self.getStartUrl());
                }
                return l2.h.a;
        }
    }
}
