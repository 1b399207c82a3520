package app.activation.ui;

import K2.m_2;

import app.activation.state.ActivationDataState;
import app.activation.state.ActivationIdType;
import app.common.Unit;

import y2.l_2;

import z2.g_2;
import z2.h;

/**
 * One-argument callback whose behavior is fixed by index. Indices 0, 1 and 3 go through onLoading,
 * and 2 and 4 report an error. Any other index sets the loading state directly.
 */
public final class ActivationStateHandler extends h implements l_2 {
    public final int index;
    public final ActivationViewModel this$0;

    public ActivationStateHandler(ActivationViewModel $receiver, int i) {
        super(1);
        this.index = i;
        this.this$0 = $receiver;
    }

    @Override
    public final Object f(Object obj) {
        int i;
        switch (this.index) {
            case 0:
                ActivationIdType activationIdType0 = (ActivationIdType) obj;
                g_2.e(activationIdType0, "it");
                ActivationViewModel.onLoading(this.this$0, activationIdType0);
                return Unit.INSTANCE;
            case 1:
                ActivationIdType activationIdType1 = (ActivationIdType) obj;
                g_2.e(activationIdType1, "it");
                ActivationViewModel.onLoading(this.this$0, activationIdType1);
                return Unit.INSTANCE;
            case 2:
                String str = (String) obj;
                g_2.e(str, "errorMsg");
                // The error is always recorded against DISPLAY_ID, whatever type started the
                // request.
                ActivationViewModel.onError(this.this$0, str, ActivationIdType.DISPLAY_ID);
                return Unit.INSTANCE;
            case 3:
                ActivationIdType activationIdType = (ActivationIdType) obj;
                g_2.e(activationIdType, "it");
                ActivationViewModel.onLoading(this.this$0, activationIdType);
                return Unit.INSTANCE;
            case 4:
                String str2 = (String) obj;
                g_2.e(str2, "errorMsg");
                ActivationViewModel.onError(this.this$0, str2, ActivationIdType.DISPLAY_ID);
                return Unit.INSTANCE;
            default:
                ActivationIdType activationIdType2 = (ActivationIdType) obj;
                g_2.e(activationIdType2, "it");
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
                m_2 this_$iv = this.this$0.state;
                ActivationDataState previous$iv = (ActivationDataState) this_$iv.c();
                previous$iv.getClass();
                // Mask 9 keeps the display id and the error. Only the process and the loading flag
                // change.
                this_$iv.d(ActivationDataState.copy$default(previous$iv, i, true, 9));
                return Unit.INSTANCE;
        }
    }
}
