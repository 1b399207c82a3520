package app.provisioning;

import android.util.Log;

import common.UsbFileSystemHolder;
import filesystem.UsbVolume;
import storage.UsbStorageEntry;
import app.net.tls.Closer;
import usb.UsbDevice2;
import usb.UsbFile;

import java.io.Closeable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runnable for UsbPermissionManager.
 */
public final class UsbDeviceTask implements Runnable {
    public final int mode;
    public final UsbPermissionManager owner;
    public final UsbDevice2 device;

    /**
     * The two constructors differ only in argument order. Both set the same fields.
     */
    public UsbDeviceTask(UsbPermissionManager owner, UsbDevice2 usbDevice, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.device = usbDevice;
    }

    public UsbDeviceTask(UsbDevice2 usbDevice, UsbPermissionManager owner, int mode) {
        this.mode = mode;
        this.device = usbDevice;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Modes form a chain. Mode 0 queues mode 1 on the single background thread. Mode 2 closes
        // the connection and then posts mode 3 to the handler.
        switch (mode) {
            case 0: {
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                UsbDevice2 device = this.device;
                // While a permission request is pending, the device is not read.
                if (!self.permissionPending) {
                    ExecutorService rs = BackgroundExecutor.executor;
                    rs.execute(new UsbDeviceTask(device, self, 1));
                }
                return;
            }
            case 1: {
                UsbDevice2 usbDevice = this.device;
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                ProvisioningData entry = null;
                try {
                    usbDevice.open();
                    // The first mellelio.ini file in a storage's root listing decides that
                    // storage. If it yields no data, scanning moves on to the next storage.
                    List<UsbStorageEntry> storages = (List<UsbStorageEntry>) usbDevice.storages;
                    Iterator<UsbStorageEntry> rs = storages.iterator();
                    // Stop at the first storage whose mellelio.ini yields provisioning data
                    block6:
                    while (rs.hasNext()) {
                        UsbStorageEntry storage = rs.next();
                        UsbFileSystemHolder holder = storage.holder;
                        // A storage without a file system aborts the whole scan. The catch below
                        // then leaves entry null.
                        if (holder == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fileSystem");
                            throw null;
                        } else {
                            UsbVolume fileSystem = (UsbVolume) holder.volume;
                            String tag = fileSystem.label;
                            for (UsbFile file : fileSystem.getFiles()) {
                                String tag2 = file.getName();
                                if (kotlin.jvm.internal.Intrinsics.areEqual(file.getName(), "mellelio.ini")) {
                                    ProvisioningData data = Closer.readProvisioning(file, holder);
                                    if (data != null) {
                                        entry = data;
                                        break block6;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("UsbProvisioningReader", "Error initializing USB device", e);
                }
                // The result is posted back through the handler whether or not data was found.
                self.handler.post(new androidx.emoji2.text.k_2(self, entry, usbDevice, 4));
                return;
            }
            case 2: {
                UsbDevice2 usbDevice = this.device;
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                try {
                    Closeable connection = usbDevice.connection;
                    if (connection != null) {
                        connection.close();
                    }
                } catch (Exception e) {
                }
                self.handler.post(new UsbDeviceTask(self, usbDevice, 3));
                return;
            }
            default: {
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                UsbDevice2 device = this.device;
                // The device is dropped, and the next permission is requested, only when no
                // request is pending.
                if (!self.permissionPending) {
                    self.devices.remove(device);
                    self.requestNextPermission();
                }
                return;
            }
        }
    }
}
