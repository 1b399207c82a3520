/*
 * Handles an error message from remote mass activation. It logs the message through the view
 * model's RemoteLogger together with the activation name, then shows it on screen using the
 * activation type captured at construction.
 */
package viewer;

import app.activation.state.ActivationIdType;

import common.UnitValue;

import functions.OneArgFunction;

import runtime.LambdaBase;
import runtime.NullChecks;

public final class RemoteActivationErrorHandler extends LambdaBase implements OneArgFunction {
    public final ViewerViewModel viewModel;
    public final String activationName;
    public final ActivationIdType type;

    public RemoteActivationErrorHandler(ViewerViewModel viewModel, String str, ActivationIdType activationIdType) {
        super(1);
        this.viewModel = viewModel;
        this.activationName = str;
        this.type = activationIdType;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        NullChecks.checkNotNullParameter(str, "errorMsg");
        ViewerViewModel viewModel = this.viewModel;
        viewModel.logger.logError("E999999999", viewModel.tag + " - Error during remote mass activation with " + this.activationName, str);
        // showError picks screen state 2 for DISPLAY_ID and 1 for any other type.
        ViewerViewModel.showError(viewModel, str, this.type);
        return UnitValue.INSTANCE;
    }
}
