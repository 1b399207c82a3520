/*
 * Holds the viewer screen's ViewerState and updates it in response to activation and registration
 * events. Each update reads the current state from mutableState, builds a new ViewerState and
 * writes it back, while observers see the same holder through the read-only state wrapper. The
 * static methods take the view model as an argument and are what the callback classes in this
 * package call; those callers also read logger and tag.
 */
package viewer;

import flow.ReadOnlyStateHolder;
import flow.StateHolder;

import flowsupport.DefaultState;

import checks.ErrorReporter;

import screen.ViewerState;

import androidx.lifecycle.ViewModel;

import app.activation.state.ActivationIdType;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;

import app.display.DisplayIdResolver;

import app.http.Failure;
import result.Success;
import app.http.UsbDeviceEvent;

import runtime.NullChecks;

public final class ViewerViewModel extends ViewModel {
    public final DisplayIdResolver analytics;
    public final PlayerPreferences playerPreferences;
    public final RemoteLogger logger;
    public final String tag;
    public final StateHolder mutableState;

    public final ReadOnlyStateHolder state;

    public ViewerViewModel(DisplayIdResolver analytics, PlayerPreferences playerPreferences, RemoteLogger logger) {
        super();
        NullChecks.checkNotNullParameter(playerPreferences, "playerPreferences");
        NullChecks.checkNotNullParameter(logger, "logger");

        this.analytics = analytics;
        this.playerPreferences = playerPreferences;
        this.logger = logger;
        this.tag = "ViewerViewModel";

        // DefaultState.INSTANCE is used when ViewerState.initialState is null, so the holder is
        // never built from null.
        Object obj = ViewerState.initialState;
        if (obj == null) {
            obj = DefaultState.INSTANCE;
        }

        this.mutableState = new StateHolder(obj);
        this.state = new ReadOnlyStateHolder(this.mutableState);
    }

    public final void setLoadingState() {
        StateHolder stateHolder = this.mutableState;
        ViewerState current = (ViewerState) stateHolder.getValue();
        // Writes a copy of the current state with screen state 3.
        stateHolder.setValue(ViewerState.copy$default(current, null, 3, false, null, 1));
    }

    public static final void handleRegistrationResult(ViewerViewModel viewModel, ActivationIdType type, UsbDeviceEvent event) {
        StateHolder stateHolder = viewModel.mutableState;
        // Dispatches on the ordinal. Ordinal 0 moves to screen state 2 whatever the event is.
        // Ordinal 1 moves to state 1 and then stores either the display id from a Success or the
        // message from a Failure. Other ordinals and other event kinds change nothing.
        switch (type.ordinal()) {
            case 0: {
                ViewerState current = (ViewerState) stateHolder.getValue();
                // getClass() throws NullPointerException if the held state is null, before any
                // copy is made.
                current.getClass();
                stateHolder.setValue(ViewerState.copy$default(current, null, 2, false, null, 9));
                return;
            }
            case 1: {
                if (event instanceof Success) {
                    String displayId = ((Success) event).value;
                    ViewerState current = (ViewerState) stateHolder.getValue();
                    current.getClass();
                    stateHolder.setValue(ViewerState.copy$default(ViewerState.copy$default(current, null, 1, false, null, 9), displayId, 0, false, null, 2));
                    return;
                }
                if (event instanceof Failure) {
                    ViewerState current = (ViewerState) stateHolder.getValue();
                    current.getClass();
                    String message = ((Failure) event).message;
                    stateHolder.setValue(ViewerState.copy$default(ViewerState.copy$default(current, null, 1, false, null, 9), null, 0, false, message, 2));
                }
                return;
            }
            default:
                return;
        }
    }

    public static final void showError(ViewerViewModel viewModel, String str, ActivationIdType activationIdType) {
        int screenState = activationIdType == ActivationIdType.DISPLAY_ID ? 2 : 1;
        StateHolder stateHolder = viewModel.mutableState;
        ViewerState current = (ViewerState) stateHolder.getValue();
        current.getClass();
        ErrorReporter.checkValue(screenState, "process");
        // A fresh ViewerState replaces the current one, so the first field becomes null and the
        // flag false, whatever the current state held.
        stateHolder.setValue(new ViewerState(null, screenState, false, str));
    }

    public static final void setDisplayMode(ViewerViewModel viewModel, ActivationIdType activationIdType) {
        int screenState;
        // Ordinal 0 gives screen state 2 and ordinal 1 gives 1; any other ordinal returns without
        // touching the state.
        switch (activationIdType.ordinal()) {
            case 0:
                screenState = 2;
                break;
            case 1:
                screenState = 1;
                break;
            default:
                return;
        }

        StateHolder stateHolder = viewModel.mutableState;
        ViewerState current = (ViewerState) stateHolder.getValue();
        current.getClass();

        // The third value passed here is true, where showError and setLoadingState pass false.
        ViewerState state = ViewerState.copy$default(current, null, screenState, true, null, 9);
        stateHolder.setValue(state);
    }

}
