/*
 * Owns the activation screen's state as a MutableStateFlow of ActivationDataState and exposes a
 * read-only StateFlow to observers. activate hands DisplayIdResolver the view-model scope and
 * three callback objects that route back into the static onLoading, onResult and onError methods.
 * Each of those methods replaces the flow's value. reset returns the process to idle. Every update
 * writes a whole new snapshot; none changes one in place.
 */
package app.activation.ui;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;


import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import app.activation.state.ActivationDataState;
import app.activation.state.ActivationIdType;
import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.display.DisplayIdResolver;
import app.http.Failure;
import app.http.Success;
import app.http.DisplayIdResult;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.internal.Intrinsics;

public final class ActivationViewModel extends ViewModel {
    public final PlayerPreferences preferences;
    public final RemoteLogger logger;
    public final String tag;
    public final MutableStateFlow state;
    /**
     * Read-only view of state for the UI; all writes go through the mutable state field.
     */
    public final StateFlow stateFlow;
    public final DisplayIdResolver displayIdResolver;

    public ActivationViewModel(DisplayIdResolver displayIdResolver, PlayerPreferences playerPreferences, RemoteLogger logger) {
        super();
        Intrinsics.checkNotNullParameter(playerPreferences, "playerPreferences");
        Intrinsics.checkNotNullParameter(logger, "logger");
        this.displayIdResolver = displayIdResolver;
        this.preferences = playerPreferences;
        this.logger = logger;
        this.tag = "ActivationViewModel";
        // The flow begins at ActivationDataState.DEFAULT, the idle snapshot.
        Object initial = ActivationDataState.DEFAULT;
        MutableStateFlow flow = kotlinx.coroutines.flow.StateFlowKt.MutableStateFlow(initial);
        this.state = flow;
        this.stateFlow = FlowKt.asStateFlow(flow);
    }

    public static final void onLoading(ActivationViewModel viewModel, ActivationIdType type) {
        // DISPLAY_ID (ordinal 0) sets process 2 and CLAIM_ID (ordinal 1) sets process 1. Both set
        // isLoading and use mask 9, so the display id and any earlier error carry over.
        int ordinal = type.ordinal();
        MutableStateFlow state = viewModel.state;
        if (ordinal != 0) {
            if (ordinal != 1) {
                return;
            }
            ActivationDataState previous = (ActivationDataState) state.getValue();
            state.setValue(ActivationDataState.copyWithProcess(previous, 1, true, 9));
            return;
        }
        ActivationDataState previous = (ActivationDataState) state.getValue();
        state.setValue(ActivationDataState.copyWithProcess(previous, 2, true, 9));
    }

    public static final void onError(ActivationViewModel viewModel, String errorMsg, ActivationIdType type) {
        // Builds a fresh snapshot rather than a copy, so any display id is dropped and loading
        // ends; DISPLAY_ID gives process 2 and CLAIM_ID process 1.
        int process = type == ActivationIdType.DISPLAY_ID ? 2 : 1;
        MutableStateFlow state = viewModel.state;
        state.setValue(new ActivationDataState(null, process, errorMsg, false));
    }

    /**
     * For CLAIM_ID, a Success stores its data as the display id with no error, and an Failure
     * stores its message with no id. Any other result changes nothing.
     */
    public static final void onResult(ActivationViewModel viewModel, ActivationIdType type, DisplayIdResult result) {
        int ordinal = type.ordinal();
        MutableStateFlow state = viewModel.state;
        if (ordinal != 0) {
            if (ordinal == 1) {
                if (result instanceof Success) {
                    String displayId = ((Success) result).data;
                    state.setValue(new ActivationDataState(displayId, 1, null, false));
                    return;
                }
                if (result instanceof Failure) {
                    String message = ((Failure) result).message;
                    state.setValue(new ActivationDataState(null, 1, message, false));
                }
            }
            return;
        }
        // For DISPLAY_ID the result itself is not read: the snapshot keeps its id and error, takes
        // process 2 and stops loading.
        ActivationDataState previous = (ActivationDataState) state.getValue();
        state.setValue(ActivationDataState.copyWithProcess(previous, 2, false, 9));
    }

    public final void activate(ActivationIdType activationIdType, String claimOrDisplayId, int environment) {
        Intrinsics.checkNotNullParameter(claimOrDisplayId, "claimOrDisplayId");
        // Coroutines launched in viewModelScope are cancelled when the view model is cleared.
        CoroutineScope scope = ViewModelKt.getViewModelScope(this);
        // Indexes 5 and 4 pick the default branches of the two handlers; the error handler also
        // carries the id, environment and type it needs for its log line.
        ActivationStateHandler onStateUpdated = new ActivationStateHandler(this, 5);
        ActivationResultHandler onResultReceived = new ActivationResultHandler(this, 4);
        RemoteActivationErrorHandler onErrorListener = new RemoteActivationErrorHandler(this, claimOrDisplayId, environment, activationIdType);
        this.displayIdResolver.launchActivation(scope, activationIdType, claimOrDisplayId, environment, onStateUpdated, onResultReceived, onErrorListener);
    }

    public final void reset() {
        MutableStateFlow state = this.state;
        ActivationDataState current = (ActivationDataState) state.getValue();
        // Process 3 is IDLE. Mask 1 lacks the 8 bit, so the error is cleared, while the display id
        // is kept and loading stops.
        state.setValue(ActivationDataState.copyWithProcess(current, 3, false, 1));
    }
}
