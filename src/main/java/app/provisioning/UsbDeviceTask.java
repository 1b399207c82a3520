package app.provisioning;

import android.util.Log;

import me.jahnen.libaums.core.fs.FileSystem;
import me.jahnen.libaums.core.UsbMassStorageDevice;
import me.jahnen.libaums.core.partition.Partition;
import app.net.tls.Closer;
import me.jahnen.libaums.core.fs.UsbFile;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runnable for UsbPermissionManager.
 */
public final class UsbDeviceTask implements Runnable {
    public final int mode;
    public final UsbPermissionManager owner;
    public final UsbMassStorageDevice device;

    /**
     * The two constructors differ only in argument order. Both set the same fields.
     */
    public UsbDeviceTask(UsbPermissionManager owner, UsbMassStorageDevice usbDevice, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.device = usbDevice;
    }

    public UsbDeviceTask(UsbMassStorageDevice usbDevice, UsbPermissionManager owner, int mode) {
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
                UsbMassStorageDevice device = this.device;
                // Once the manager has handed its result on (permissionPending), the device is
                // not read.
                if (!self.permissionPending) {
                    ExecutorService rs = BackgroundExecutor.executor;
                    rs.execute(new UsbDeviceTask(device, self, 1));
                }
                return;
            }
            case 1: {
                UsbMassStorageDevice usbDevice = this.device;
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                ProvisioningData entry = null;
                try {
                    usbDevice.init();
                    // The first mellelio.ini file in a storage's root listing decides that
                    // storage. If it yields no data, scanning moves on to the next storage.
                    List<Partition> storages = usbDevice.getPartitions();
                    Iterator<Partition> rs = storages.iterator();
                    // Stop at the first storage whose mellelio.ini yields provisioning data
                    block6:
                    while (rs.hasNext()) {
                        Partition storage = rs.next();
                        FileSystem holder = storage.getFileSystem();
                        // A storage without a file system aborts the whole scan. The catch below
                        // then leaves entry null.
                        if (holder == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fileSystem");
                            throw null;
                        } else {
                            UsbFile fileSystem = holder.getRootDirectory();
                            String tag = holder.getVolumeLabel();
                            for (UsbFile file : fileSystem.listFiles()) {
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
                self.handler.post(new UsbReadResult(self, entry, usbDevice));
                return;
            }
            case 2: {
                UsbMassStorageDevice usbDevice = this.device;
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                try {
                    usbDevice.close();
                } catch (Exception e) {
                }
                self.handler.post(new UsbDeviceTask(self, usbDevice, 3));
                return;
            }
            default: {
                UsbPermissionManager self = this.owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                UsbMassStorageDevice device = this.device;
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
