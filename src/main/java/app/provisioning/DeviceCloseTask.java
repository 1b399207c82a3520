/*
 * Closes a USB mass storage device in two steps: mode 0, run from any thread, queues a mode 1 copy
 * of itself on the shared single-thread executor, and mode 1 performs the close there, so closing
 * waits behind earlier USB work on that thread.
 */
package app.provisioning;

import me.jahnen.libaums.core.UsbMassStorageDevice;

import java.util.concurrent.ExecutorService;

/**
 * Closes a USB device's connection on the background executor.
 */
public final class DeviceCloseTask implements Runnable {
    public final int mode;
    public final UsbMassStorageDevice device;

    public DeviceCloseTask(UsbMassStorageDevice device, int mode) {
        this.mode = mode;
        this.device = device;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                UsbMassStorageDevice usbDevice = this.device;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(usbDevice, "$device");
                ExecutorService executor = BackgroundExecutor.executor;
                executor.execute(new DeviceCloseTask(usbDevice, 1));
                return;
            }
            default: {
                UsbMassStorageDevice usbDevice = this.device;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(usbDevice, "$device");
                try {
                    // Any exception from close is caught and dropped, so nothing is reported back
                    // either way.
                    usbDevice.close();
                } catch (Exception e) {
                }
                return;
            }
        }
    }
}
