package app.cec;

import android.util.Log;

import app.core.RemoteLogger;

import com.weltaren.activpanel.PanelHandle;

import kotlin.jvm.internal.Intrinsics;

/**
 * Display control through the vendor panel SDK's PanelHandle, created when the control is made and
 * again on turnOn or turnOff while that has failed. Off blanks the panel, on lights it.
 */
public final class OpsControl extends DisplayControl {
    public PanelHandle panel;
    public boolean initialized;
    
    @Override
    public final void turnOff() {
        // initPanel reports failure only through the flag, so the flag is checked again after the
        // call. A failed attempt is retried on the next call.
        if (!initialized) {
            initPanel();
            if (!initialized) {
                Log.e("OpsDisplayControl", "Failed to initialize panel system, cannot turn display OFF");
                return;
            }
        }
        
        try {
            // The panel system answers whether it took the request; only a refusal is reported
            Intrinsics.checkNotNull(panel);
            if (panel.setBlank(true)) {
                logger.logInfo("OPS: Display turned OFF", "");
                return;
            }
            Log.e("OpsDisplayControl", "Failed to turn display OFF - panel system returned false");
            logger.logError("E999999999", "OPS: Failed to turn display OFF - panel system returned false", "");
        } catch (Exception e) {
            Log.e("OpsDisplayControl", "Error turning display OFF", e);
            logger.logError("E999999999", "OPS: Failed to turn display OFF using panel system", e.toString());
        }
    }
    
    @Override
    public final void turnOn() {
        if (!initialized) {
            initPanel();
            if (!initialized) {
                Log.e("OpsDisplayControl", "Failed to initialize panel system, cannot turn display ON");
                return;
            }
        }
        
        try {
            // The panel system answers whether it took the request; only a refusal is reported
            Intrinsics.checkNotNull(panel);
            if (panel.setBlank(false)) {
                logger.logInfo("OPS: Display turned ON", "");
                return;
            }
            Log.e("OpsDisplayControl", "Failed to turn display ON - panel system returned false");
            logger.logError("E999999999", "OPS: Failed to turn display ON - panel system returned false", "");
        } catch (Exception e) {
            Log.e("OpsDisplayControl", "Error turning display ON", e);
            logger.logError("E999999999", "OPS: Failed to turn display ON using panel system", e.toString());
        }
    }

    @Override
    public final void setPower(int level) {
        // No power level control here
    }
    
    public final void initPanel() {
        try {
            // Each initialization attempt replaces any previous handle.
            panel = new PanelHandle();
            Intrinsics.checkNotNull(panel);
            // Read once, used only in the log message below.
            Boolean blank = panel.isBlank();
            
            // Set only after the handle is built and checked; any exception leaves it false.
            initialized = true;
            logger.logInfo("OPS display control initialized", "Initial blank status: " + blank);
        } catch (Exception e) {
            Log.e("OpsDisplayControl", "Failed to initialize OPS display control", e);
            logger.logError("E999999999", "OPS: Failed to initialize display control", e.toString());
            initialized = false;
        }
    }

    /**
     * The logger receives the panel's status and failure reports.
     */
    public OpsControl(RemoteLogger logger) {
        super(logger);
    }
}
