package app.activation.ui;

import kotlinx.coroutines.flow.MutableStateFlow;

import app.activation.state.ActivationDataState;
import app.activation.state.ActivationIdType;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * One-argument callback whose behavior is fixed by index. Indices 0, 1 and 3 go through onLoading,
 * and 2 and 4 report an error. Any other index sets the loading state directly.
 */
public final class ActivationStateHandler extends Lambda implements Function1 {
    public final int index;
    public final ActivationViewModel this$0;

    public ActivationStateHandler(ActivationViewModel $receiver, int i) {
        super(1);
        this.index = i;
        this.this$0 = $receiver;
    }

    @Override
    public final Object invoke(Object obj) {
        int i;
        switch (this.index) {
            case 0:
                ActivationIdType activationIdType0 = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(activationIdType0, "it");
                ActivationViewModel.onLoading(this.this$0, activationIdType0);
                return Unit.INSTANCE;
            case 1:
                ActivationIdType activationIdType1 = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(activationIdType1, "it");
                ActivationViewModel.onLoading(this.this$0, activationIdType1);
                return Unit.INSTANCE;
            case 2:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "errorMsg");
                // The error is always recorded against DISPLAY_ID, whatever type started the
                // request.
                ActivationViewModel.onError(this.this$0, str, ActivationIdType.DISPLAY_ID);
                return Unit.INSTANCE;
            case 3:
                ActivationIdType activationIdType = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(activationIdType, "it");
                ActivationViewModel.onLoading(this.this$0, activationIdType);
                return Unit.INSTANCE;
            case 4:
                String str2 = (String) obj;
                Intrinsics.checkNotNullParameter(str2, "errorMsg");
                ActivationViewModel.onError(this.this$0, str2, ActivationIdType.DISPLAY_ID);
                return Unit.INSTANCE;
            default:
                ActivationIdType activationIdType2 = (ActivationIdType) obj;
                Intrinsics.checkNotNullParameter(activationIdType2, "it");
                // DISPLAY_ID (ordinal 0) maps to process 2 and CLAIM_ID (ordinal 1) to process 1,
                // as in onLoading. Any other ordinal leaves state unchanged.
                int ordinal = activationIdType2.ordinal();
                if (ordinal == 0) {
                    i = 2;
                } else if (ordinal != 1) {
                    return Unit.INSTANCE;
                } else {
                    i = 1;
                }
                MutableStateFlow this_$iv = this.this$0.state;
                ActivationDataState previous$iv = (ActivationDataState) this_$iv.getValue();
                previous$iv.getClass();
                // Mask 9 keeps the display id and the error. Only the process and the loading flag
                // change.
                this_$iv.setValue(ActivationDataState.copy$default(previous$iv, i, true, 9));
                return Unit.INSTANCE;
        }
    }
}
