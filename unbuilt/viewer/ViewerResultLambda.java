/*
 * A two-argument callback whose caseId, fixed at construction, routes a result to a
 * ViewerViewModel. Id 1 takes an ActivationIdType and a String error message and shows the error
 * for that type. Every other id takes an ActivationIdType and a UsbDeviceEvent and hands them to
 * handleRegistrationResult. Each case passes both arguments through NullChecks before use and
 * returns UnitValue.INSTANCE.
 */
package viewer;

import app.activation.state.ActivationIdType;

import common.UnitValue;

import app.http.UsbDeviceEvent;

import functions.TwoArgFunction;

import runtime.LambdaBase;
import runtime.NullChecks;

// One class shared by several call sites; caseId selects the behaviour.
public final class ViewerResultLambda extends LambdaBase implements TwoArgFunction {
    public final int caseId;
    public final ViewerViewModel viewModel;

    public ViewerResultLambda(ViewerViewModel viewModel, int caseId) {
        super(2);
        this.caseId = caseId;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // Arguments are cast per case, so an id paired with the other argument shape throws
        // ClassCastException before any state changes.
        switch (this.caseId) {
            case 0: {
                ActivationIdType type = (ActivationIdType) p1;
                UsbDeviceEvent result = (UsbDeviceEvent) p2;
                NullChecks.checkNotNullParameter(type, "type");
                NullChecks.checkNotNullParameter(result, "result");
                // handleRegistrationResult acts only on ordinals 0 and 1, and for ordinal 1 only
                // on Success or Failure events; anything else leaves the state untouched.
                ViewerViewModel.handleRegistrationResult(this.viewModel, type, result);
                return UnitValue.INSTANCE;
            }
            case 1: {
                ActivationIdType registrationType = (ActivationIdType) p1;
                String errorMsg = (String) p2;
                NullChecks.checkNotNullParameter(registrationType, "registrationType");
                NullChecks.checkNotNullParameter(errorMsg, "errorMsg");
                // Unlike the error cases in ViewerActionLambda, here the caller's type decides the
                // screen: DISPLAY_ID gives state 2 and any other type gives 1.
                ViewerViewModel.showError(this.viewModel, errorMsg, registrationType);
                return UnitValue.INSTANCE;
            }
            case 2: {
                ActivationIdType type = (ActivationIdType) p1;
                UsbDeviceEvent result = (UsbDeviceEvent) p2;
                NullChecks.checkNotNullParameter(type, "type");
                NullChecks.checkNotNullParameter(result, "result");
                ViewerViewModel.handleRegistrationResult(this.viewModel, type, result);
                return UnitValue.INSTANCE;
            }
            case 3: {
                ActivationIdType type = (ActivationIdType) p1;
                UsbDeviceEvent result = (UsbDeviceEvent) p2;
                NullChecks.checkNotNullParameter(type, "type");
                NullChecks.checkNotNullParameter(result, "result");
                ViewerViewModel.handleRegistrationResult(this.viewModel, type, result);
                return UnitValue.INSTANCE;
            }
            default: {
                ActivationIdType type = (ActivationIdType) p1;
                UsbDeviceEvent result = (UsbDeviceEvent) p2;
                NullChecks.checkNotNullParameter(type, "type");
                NullChecks.checkNotNullParameter(result, "result");
                ViewerViewModel.handleRegistrationResult(this.viewModel, type, result);
                return UnitValue.INSTANCE;
            }
        }
    }
}
