/*
 * A single-argument callback whose caseId, fixed at construction, decides how the argument reaches
 * a ViewerViewModel. Ids 2 and 4 expect a String error message and show it as a DISPLAY_ID error;
 * ids 0, 1, 3 and any other id expect an ActivationIdType and switch the display mode. Every case
 * returns UnitValue.INSTANCE.
 */
package viewer;

import app.activation.state.ActivationIdType;

import common.UnitValue;

import functions.OneArgFunction;

import runtime.LambdaBase;
import runtime.NullChecks;

// One class shared by several call sites; caseId selects the behaviour.
public final class ViewerActionLambda extends LambdaBase implements OneArgFunction {
    public final int caseId;
    public final ViewerViewModel viewModel;

    public ViewerActionLambda(ViewerViewModel viewModel, int caseId) {
        super(1);
        this.caseId = caseId;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        // Each case casts the argument to the type it expects, so pairing an id with the wrong
        // argument type throws ClassCastException.
        switch (this.caseId) {
            case 0: {
                ActivationIdType type = (ActivationIdType) obj;
                NullChecks.checkNotNullParameter(type, "it");
                // setDisplayMode ignores any type whose ordinal is neither 0 nor 1.
                ViewerViewModel.setDisplayMode(this.viewModel, type);
                return UnitValue.INSTANCE;
            }
            case 1: {
                ActivationIdType type = (ActivationIdType) obj;
                NullChecks.checkNotNullParameter(type, "it");
                ViewerViewModel.setDisplayMode(this.viewModel, type);
                return UnitValue.INSTANCE;
            }
            case 2: {
                String errorMsg = (String) obj;
                NullChecks.checkNotNullParameter(errorMsg, "errorMsg");
                // The type is fixed here rather than taken from the caller, so these errors always
                // land on screen state 2.
                ViewerViewModel.showError(this.viewModel, errorMsg, ActivationIdType.DISPLAY_ID);
                return UnitValue.INSTANCE;
            }
            case 3: {
                ActivationIdType type = (ActivationIdType) obj;
                NullChecks.checkNotNullParameter(type, "it");
                ViewerViewModel.setDisplayMode(this.viewModel, type);
                return UnitValue.INSTANCE;
            }
            case 4: {
                String errorMsg = (String) obj;
                NullChecks.checkNotNullParameter(errorMsg, "errorMsg");
                ViewerViewModel.showError(this.viewModel, errorMsg, ActivationIdType.DISPLAY_ID);
                return UnitValue.INSTANCE;
            }
            default: {
                ActivationIdType type = (ActivationIdType) obj;
                NullChecks.checkNotNullParameter(type, "it");
                ViewerViewModel.setDisplayMode(this.viewModel, type);
                return UnitValue.INSTANCE;
            }
        }
    }
}
