package app.activation.ui;

import app.activation.state.ActivationIdType;
import kotlin.Unit;
import app.http.DisplayIdResult;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Two-argument callback chosen by index. Every index except 1 passes (type, event) to onResult.
 * Index 1 passes (type, message) to onError.
 */
public final class ActivationResultHandler extends Lambda implements Function2 {
    public final int index;
    public final ActivationViewModel this$0;

    public ActivationResultHandler(ActivationViewModel $receiver, int i) {
        super(2);
        this.index = i;
        this.this$0 = $receiver;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.index) {
            case 0: {
                ActivationIdType type = (ActivationIdType) obj;
                DisplayIdResult result = (DisplayIdResult) obj2;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.this$0, type, result);
                return Unit.INSTANCE;
            }
            case 1: {
                ActivationIdType registrationType = (ActivationIdType) obj;
                // Index 1 needs a String as its second argument; any other type fails the cast.
                String str3 = (String) obj2;
                Intrinsics.checkNotNullParameter(registrationType, "registrationType");
                Intrinsics.checkNotNullParameter(str3, "errorMsg");
                ActivationViewModel.onError(this.this$0, str3, registrationType);
                return Unit.INSTANCE;
            }
            case 2: {
                ActivationIdType type = (ActivationIdType) obj;
                // All non-1 indices need a DisplayIdResult second argument; any other type fails
                // the cast.
                DisplayIdResult result = (DisplayIdResult) obj2;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.this$0, type, result);
                return Unit.INSTANCE;
            }
            case 3: {
                ActivationIdType type = (ActivationIdType) obj;
                DisplayIdResult result = (DisplayIdResult) obj2;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.this$0, type, result);
                return Unit.INSTANCE;
            }
            default: {
                ActivationIdType type = (ActivationIdType) obj;
                DisplayIdResult result = (DisplayIdResult) obj2;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.this$0, type, result);
                return Unit.INSTANCE;
            }
        }
    }
}
