/*
 * Handles an activation error message in two steps. It first sends a remote error log naming the
 * claim or display id and the environment. It then stores the error in the view model's state
 * through onError, using the id type captured at construction.
 */
package app.activation.ui;

import app.activation.state.ActivationIdType;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RemoteActivationErrorHandler extends Lambda implements Function1 {
    public final int environment;
    public final ActivationIdType type;
    public final String claimOrDisplayId;
    public final ActivationViewModel viewModel;

    public RemoteActivationErrorHandler(ActivationViewModel viewModel, String claimOrDisplayId, int environment, ActivationIdType type) {
        super(1);
        this.viewModel = viewModel;
        this.claimOrDisplayId = claimOrDisplayId;
        this.environment = environment;
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        String errorMsg = (String) obj;
        Intrinsics.checkNotNullParameter(errorMsg, "errorMsg");
        ActivationViewModel activationViewModel = this.viewModel;
        int environment = this.environment;
        // Environment 1 prints as STAGE, 2 as PRODUCTION and any other value as null; for example,
        // environment 2 with id X logs "... with X on env: 'PRODUCTION'.".
        activationViewModel.logger.logError("E999999999", activationViewModel.tag + " - Error during remote mass activation with " + this.claimOrDisplayId + " on env: '" + (environment != 1 ? environment != 2 ? "null" : "PRODUCTION" : "STAGE") + "'.", errorMsg);
        ActivationViewModel.onError(activationViewModel, errorMsg, this.type);
        return Unit.INSTANCE;
    }
}
