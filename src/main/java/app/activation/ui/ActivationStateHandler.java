/*
 * Adapts view-model state updates to a one-argument Kotlin function, with index fixing which
 * update runs. Indexes 0, 1 and 3 mark loading for the given identifier type. Indexes 2 and 4
 * record an error message against DISPLAY_ID. Any other index, such as the 5 passed by activate,
 * performs the loading update inline by writing the view model's state flow directly. Every branch
 * returns Unit.
 */
package app.activation.ui;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.activation.state.ActivationDataState;
import app.activation.state.ActivationIdType;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivationStateHandler extends Lambda implements Function1 {
    public final int index;
    public final ActivationViewModel viewModel;

    public ActivationStateHandler(ActivationViewModel viewModel, int index) {
        super(1);
        this.index = index;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        int process;
        switch (this.index) {
            case 0:
                ActivationIdType provisionType = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(provisionType, "it");
                ActivationViewModel.onLoading(this.viewModel, provisionType);
                return Unit.INSTANCE;
            case 1:
                ActivationIdType manualType = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(manualType, "it");
                ActivationViewModel.onLoading(this.viewModel, manualType);
                return Unit.INSTANCE;
            case 2:
                String manualError = (String) obj;
                Intrinsics.checkNotNullParameter(manualError, "errorMsg");
                // The type is fixed to DISPLAY_ID here, so the error is stored with process 2
                // whatever kind of id was used.
                ActivationViewModel.onError(this.viewModel, manualError, ActivationIdType.DISPLAY_ID);
                return Unit.INSTANCE;
            case 3:
                ActivationIdType restoreType = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(restoreType, "it");
                ActivationViewModel.onLoading(this.viewModel, restoreType);
                return Unit.INSTANCE;
            case 4:
                String restoreError = (String) obj;
                Intrinsics.checkNotNullParameter(restoreError, "errorMsg");
                ActivationViewModel.onError(this.viewModel, restoreError, ActivationIdType.DISPLAY_ID);
                return Unit.INSTANCE;
            default:
                ActivationIdType requestType = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(requestType, "it");
                // DISPLAY_ID maps to process 2 and CLAIM_ID to process 1, the same mapping
                // onLoading uses.
                int ordinal = requestType.ordinal();
                if (ordinal == 0) {
                    process = 2;
                } else if (ordinal != 1) {
                    return Unit.INSTANCE;
                } else {
                    process = 1;
                }
                MutableStateFlow state = this.viewModel.state;
                ActivationDataState previous = (ActivationDataState) state.getValue();
                // Reads the previous snapshot and sets a copy: mask 9 keeps the previous error,
                // the display id is kept, and isLoading becomes true. Example: previous (id "A",
                // 3, "boom", false) with CLAIM_ID becomes (id "A", 1, "boom", true).
                state.setValue(ActivationDataState.copyWithProcess(previous, process, true, 9));
                return Unit.INSTANCE;
        }
    }
}
