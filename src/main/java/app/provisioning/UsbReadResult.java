package app.provisioning;

import me.jahnen.libaums.core.UsbMassStorageDevice;

/**
 * Posted to the main thread after a stick was read: data hands the provisioning on and closes the
 * stick; no data closes the stick and moves on to the next device.
 */
public final class UsbReadResult implements Runnable {
    public final UsbPermissionManager manager;
    public final ProvisioningData data;
    public final UsbMassStorageDevice device;

    public UsbReadResult(UsbPermissionManager manager, ProvisioningData data, UsbMassStorageDevice device) {
        this.manager = manager;
        this.data = data;
        this.device = device;
    }

    @Override
    public final void run() {
        UsbPermissionManager self = this.manager;
        if (data != null) {
            self.deliver(data);
            new DeviceCloseTask(device, 0).run();
            return;
        }
        // Any stick read without data sets the failure to 1 (no readable mellelio.ini), even when
        // a denial was met before.
        self.failureCode = 1;
        // Closing the stick and moving on to the next device run on the background executor, off
        // the main thread.
        BackgroundExecutor.executor.execute(new UsbDeviceTask(self, device, 2));
    }
}
