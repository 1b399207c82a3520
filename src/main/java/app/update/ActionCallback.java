package app.update;

import android.app.Activity;
import android.content.Context;

import app.core.ActivityHolder;
import app.core.ViewerJsBridge;
import app.provisioning.ProvisioningData;
import app.provisioning.UsbPermissionManager;
import app.tasks.DispatchRunnable;

import kotlin.Unit;

import com.mellelio.androidplayer.activation.ActivationActivity;

import kotlin.jvm.functions.Function1;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One class serves three unrelated callbacks, chosen by mode; target and payload must have the
 * types that mode casts them to, or invoke throws ClassCastException.
 */
public final class ActionCallback extends Lambda implements Function1 {
    public final Object target;
    public final Serializable payload;
    public final int mode;

    // mode selects which of the callbacks this instance performs
    @Override
    public final Object invoke(Object argument) {
        switch (mode) {
            // Screenshot result: argument must be a Boolean, and payload is inserted unescaped inside
            // single quotes in the script, so a quote in it ends the string early.
            case 0:
                ViewerJsBridge bridge = (ViewerJsBridge) target;
                String result = ((String) payload);
                boolean success = ((boolean) argument);
                String verb = (success) ? "Saved" : "Failed";
                String js = "MelleLio.Viewer.Player.PlayerIntegration.sendScreenshot" + verb + "('" + result + "')";
                bridge.evaluateScript(js);
                return Unit.INSTANCE;

            // Activation network check: on success the logger is flushed if due and the timezone
            // page is loaded; on failure the Wi-Fi page reopens with the SSID and an error flag.
            case 1:
                boolean connected = (Boolean) argument;
                ActivationActivity activationActivity = (ActivationActivity) target;
                if (connected) {
                    activationActivity.getLogger().flushIfDue();
                    activationActivity.loadPage("file:///android_asset/activation-timezone.html?timezones=");
                } else {
                    String ssid = (String) payload;
                    // ActivationActivity hands the SSID on already URL-encoded (encodeSsid).
                    activationActivity.loadPage("file:///android_asset/activation-wifi.html?ssid=" + ssid + "&error=true");
                }
                return Unit.INSTANCE;

            // Every mode other than 0 and 1 is treated as the provisioning callback; argument must be
            // the ActivityHolder, and the dispatch is posted to that activity's UI thread.
            default:
                ActivityHolder holder = (ActivityHolder) argument;
                Intrinsics.checkNotNullParameter(holder, "cb");
                Context context = ((UsbPermissionManager) target).context;
                ProvisioningData data = (ProvisioningData) payload;
                Intrinsics.checkNotNullParameter(data, "data");
                Activity activity = holder.activity;
                activity.runOnUiThread(new DispatchRunnable(activity, 9, data));
                return Unit.INSTANCE;
        }
    }

    public ActionCallback(Object target, Serializable payload, int mode) {
        super(1);
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }
}
