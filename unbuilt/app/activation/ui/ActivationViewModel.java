package app.activation.ui;

import K2.j_2;
import K2.m_2;

import L2.i;

import androidx.lifecycle.O_2;
import androidx.lifecycle.U_2;

import app.activation.state.ActivationDataState;
import app.activation.state.ActivationIdType;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.display.DisplayIdResolver;
import app.http.ErrorResult;
import app.http.Success;
import app.http.UsbDeviceEvent;

import H2.w_2;

import z2.g_2;

/**
 * Activation screen state. The static handlers below derive each new ActivationDataState from
 * callback results.
 */
public final class ActivationViewModel extends U_2 {
    public final PlayerPreferences preferences;
    public final RemoteLogger logger;
    public final String tag;
    public final m_2 state;
    public final j_2 stateFlow;
    public final DisplayIdResolver displayIdResolver;

    public ActivationViewModel(DisplayIdResolver displayIdResolver2, PlayerPreferences playerPreferences, RemoteLogger logger2) {
        super();
        g_2.e(playerPreferences, "playerPreferences");
        g_2.e(logger2, "logger");
        this.displayIdResolver = displayIdResolver2;
        this.preferences = playerPreferences;
        this.logger = logger2;
        this.tag = "ActivationViewModel";
        Object initial = ActivationDataState.DEFAULT;
        m_2 flow = new m_2(initial == null ? i.a : initial);
        this.state = flow;
        this.stateFlow = new j_2(flow);
    }

    /**
     * DISPLAY_ID sets process 2 and CLAIM_ID process 1. Both turn loading on and keep the id and
     * error through mask 9.
     */
    public static final void onLoading(ActivationViewModel this_$receiver, ActivationIdType type) {
        int ordinal = type.ordinal();
        m_2 this_$iv = this_$receiver.state;
        if (ordinal != 0) {
            if (ordinal != 1) {
                return;
            }
            ActivationDataState previous$iv = (ActivationDataState) this_$iv.c();
            previous$iv.getClass();
            this_$iv.d(ActivationDataState.copy$default(previous$iv, 1, true, 9));
            return;
        }
        ActivationDataState previous$iv = (ActivationDataState) this_$iv.c();
        previous$iv.getClass();
        this_$iv.d(ActivationDataState.copy$default(previous$iv, 2, true, 9));
    }

    /**
     * Unlike loading, an error replaces the whole state: the display id is dropped and loading
     * ends. Process is 2 for DISPLAY_ID and 1 otherwise.
     */
    public static final void onError(ActivationViewModel this_$receiver, String errorMsg, ActivationIdType type) {
        int process = type == ActivationIdType.DISPLAY_ID ? 2 : 1;
        m_2 this_$iv = this_$receiver.state;
        ActivationDataState previous$iv = (ActivationDataState) this_$iv.c();
        previous$iv.getClass();
        this_$iv.d(new ActivationDataState(null, process, errorMsg, false));
    }

    /**
     * For CLAIM_ID, a Success stores its data as the display id with no error, and an ErrorResult
     * stores its message with no id. Any other result changes nothing.
     */
    public static final void onResult(ActivationViewModel this_$receiver, ActivationIdType type, UsbDeviceEvent result) {
        int ordinal = type.ordinal();
        m_2 this_$iv = this_$receiver.state;
        if (ordinal != 0) {
            if (ordinal == 1) {
                if (result instanceof Success) {
                    String str2 = ((Success) result).data;
                    ((ActivationDataState) this_$iv.c()).getClass();
                    this_$iv.d(new ActivationDataState(str2, 1, null, false));
                    return;
                }
                if (result instanceof ErrorResult) {
                    ActivationDataState activationDataState = (ActivationDataState) this_$iv.c();
                    String str3 = ((ErrorResult) result).message;
                    activationDataState.getClass();
                    this_$iv.d(new ActivationDataState(null, 1, str3, false));
                }
            }
            return;
        }
        // For DISPLAY_ID the event's content is not read. Loading ends with process 2, and the id
        // and error are kept.
        ActivationDataState previous$iv = (ActivationDataState) this_$iv.c();
        previous$iv.getClass();
        this_$iv.d(ActivationDataState.copy$default(previous$iv, 2, false, 9));
    }

    /**
     * Handler indices pick behavior: 5 selects the direct loading branch and 4 the default result
     * branch. The error handler carries this request's id, environment and type.
     */
    public final void activate(ActivationIdType activationIdType, String claimOrDisplayId, int i) {
        g_2.e(claimOrDisplayId, "claimOrDisplayId");
        w_2 g = O_2.g(this);
        ActivationStateHandler onStateUpdated = new ActivationStateHandler(this, 5);
        ActivationResultHandler onResultReceived = new ActivationResultHandler(this, 4);
        RemoteActivationErrorHandler onErrorListener = new RemoteActivationErrorHandler(this, claimOrDisplayId, i, activationIdType);
        this.displayIdResolver.launchActivation(g, activationIdType, claimOrDisplayId, i, onStateUpdated, onResultReceived, onErrorListener);
    }

    public final void reset() {
        m_2 this_update$iv = this.state;
        ActivationDataState value$iv = (ActivationDataState) this_update$iv.c();
        // Back to idle (process 3) and not loading. Mask 1 clears the error while the display id
        // stays.
        this_update$iv.d(ActivationDataState.copy$default(value$iv, 3, false, 1));
    }
}
