/*
 * Adapts the view model's result and error callbacks to a two-argument Kotlin function, with index
 * fixing the behaviour at construction. Index 1 treats the second argument as an error message and
 * forwards it to ActivationViewModel.onError. Every other index casts it to a DisplayIdResult and
 * forwards it to onResult. Both arguments are checked for null before forwarding, and each call
 * returns Unit.
 */
package app.activation.ui;

import app.activation.state.ActivationIdType;
import kotlin.Unit;
import app.http.DisplayIdResult;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivationResultHandler extends Lambda implements Function2 {
    /**
     * Selects the branch in invoke; activate builds this handler with 4, which lands in the
     * default branch.
     */
    public final int index;
    public final ActivationViewModel viewModel;

    public ActivationResultHandler(ActivationViewModel viewModel, int index) {
        super(2);
        this.index = index;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object typeArg, Object resultArg) {
        switch (this.index) {
            case 0: {
                ActivationIdType type = (ActivationIdType) typeArg;
                DisplayIdResult result = (DisplayIdResult) resultArg;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.viewModel, type, result);
                return Unit.INSTANCE;
            }
            case 1: {
                ActivationIdType registrationType = (ActivationIdType) typeArg;
                String errorMsg = (String) resultArg;
                Intrinsics.checkNotNullParameter(registrationType, "registrationType");
                Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
                // onError takes the message before the type, so the two arguments are passed in
                // swapped order here.
                ActivationViewModel.onError(this.viewModel, errorMsg, registrationType);
                return Unit.INSTANCE;
            }
            case 2: {
                ActivationIdType type = (ActivationIdType) typeArg;
                // All non-1 indices need a DisplayIdResult second argument; any other type fails
                // the cast.
                DisplayIdResult result = (DisplayIdResult) resultArg;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.viewModel, type, result);
                return Unit.INSTANCE;
            }
            case 3: {
                ActivationIdType type = (ActivationIdType) typeArg;
                DisplayIdResult result = (DisplayIdResult) resultArg;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.viewModel, type, result);
                return Unit.INSTANCE;
            }
            // Index 4, which activate uses, and any other unlisted index reach this branch and
            // behave exactly like 0, 2 and 3.
            default: {
                ActivationIdType type = (ActivationIdType) typeArg;
                DisplayIdResult result = (DisplayIdResult) resultArg;
                Intrinsics.checkNotNullParameter(type, "type");
                Intrinsics.checkNotNullParameter(result, "result");
                ActivationViewModel.onResult(this.viewModel, type, result);
                return Unit.INSTANCE;
            }
        }
    }
}
