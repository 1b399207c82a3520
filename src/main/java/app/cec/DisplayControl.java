/*
 * Defines the contract for switching a display on, off or to a power level, plus a shared check
 * that logs and compares elapsed time against a one-minute window.
 */
package app.cec;

import app.core.RemoteLogger;

import java.lang.reflect.InvocationTargetException;

/**
 * Abstract base class for display control implementations
 */
public abstract class DisplayControl {
    /**
     * Shared with subclasses, which report their results through it.
     */
    public final RemoteLogger logger;
    
    public DisplayControl(RemoteLogger logger) {
        this.logger = logger;
    }
    
    public abstract void turnOn() throws ClassNotFoundException, IllegalAccessException, 
            NoSuchMethodException, InvocationTargetException;

    public abstract void turnOff() throws ClassNotFoundException, IllegalAccessException, 
            NoSuchMethodException, InvocationTargetException;

    public abstract void setPower(int level);

    public boolean isWithinPowerKeyWindow() {
        // The last power key press is taken as timestamp 0
        long timeSinceLastPowerKeyPressed = System.currentTimeMillis() - 0;
        logger.logWarning("Should ignore display control action",
                "timeSinceLastPowerKeyPressed: " + timeSinceLastPowerKeyPressed +
                ", lastPowerKeyPressedTimestamp: 0");
        // 60000 ms is the one-minute window; the warning above is logged on every call, whatever
        // the result.
        return timeSinceLastPowerKeyPressed < 60000;
    }
}
