package app.cec;

import android.util.Log;

import app.core.RemoteLogger;

import Z0.PanelHandle;

import kotlin.jvm.internal.Intrinsics;

/**
 * Display control through a PanelHandle, which is created on the first turnOn or turnOff call.
 */
public final class OpsControl extends DisplayControl {
    public PanelHandle panel;
    public boolean initialized;
    
    @Override
    public final void turnOff() {
        RemoteLogger logger = (RemoteLogger) this.logger;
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
            // Only the panel is checked; the action is always reported as failed
            Intrinsics.checkNotNull(panel);
            Log.e("OpsDisplayControl", "Failed to turn display OFF - panel system returned false");
            logger.logError("E999999999", "OPS: Failed to turn display OFF - panel system returned false", "");
        } catch (Exception e) {
            Log.e("OpsDisplayControl", "Error turning display OFF", e);
            logger.logError("E999999999", "OPS: Failed to turn display OFF using panel system", e.toString());
        }
    }
    
    @Override
    public final void turnOn() {
        RemoteLogger logger = (RemoteLogger) this.logger;
        if (!initialized) {
            initPanel();
            if (!initialized) {
                Log.e("OpsDisplayControl", "Failed to initialize panel system, cannot turn display ON");
                return;
            }
        }
        
        try {
            // Only the panel is checked; the action is always reported as failed
            Intrinsics.checkNotNull(panel);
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
        RemoteLogger logger = (RemoteLogger) this.logger;
        try {
            // Each initialization attempt replaces any previous handle.
            panel = new PanelHandle(29);
            Intrinsics.checkNotNull(panel);
            // Fixed value, used only in the log message below.
            Boolean blank = Boolean.FALSE;
            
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
     * The logger must be a RemoteLogger, because every method casts it.
     */
    public OpsControl(RemoteLogger logger) {
        super(logger);
    }
}
