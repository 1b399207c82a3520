package app.provisioning;

import usb.UsbDevice2;

import java.io.Closeable;
import java.util.concurrent.ExecutorService;

/**
 * Closes a USB device's connection on the background executor.
 */
public final class DeviceCloseTask implements Runnable {
    public final int mode;
    public final UsbDevice2 device;

    public DeviceCloseTask(UsbDevice2 usbDevice, int mode) {
        this.mode = mode;
        this.device = usbDevice;
    }

    @Override
    public final void run() {
        // Mode 0 moves the close onto the shared single-thread executor, so it is ordered after
        // queued USB reads.
        switch (mode) {
            case 0: {
                UsbDevice2 usbDevice = this.device;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(usbDevice, "$device");
                ExecutorService rs = BackgroundExecutor.executor;
                rs.execute(new DeviceCloseTask(usbDevice, 1));
                return;
            }
            default: {
                UsbDevice2 usbDevice = this.device;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(usbDevice, "$device");
                try {
                    Closeable connection = usbDevice.connection;
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {
                }
                return;
            }
        }
    }
}
