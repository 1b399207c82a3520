/*
 * Runs the steps of reading provisioning data from a USB mass storage device for a
 * UsbPermissionManager, one step per mode. Mode 0 queues mode 1 on the shared single-thread
 * executor unless the manager already delivered a result. Mode 1 initializes the device, searches
 * its partitions for the ini file and posts a UsbReadResult with the data, or null, to the
 * manager's handler. Mode 2 closes the device and posts mode 3, which drops the device from the
 * manager's list and requests the next permission. The manager's resultDelivered flag, device list
 * and handler are shared state.
 */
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
    public final UsbPermissionManager manager;
    public final UsbMassStorageDevice device;

    /**
     * Both constructors set the same three fields and differ only in argument order.
     */
    public UsbDeviceTask(UsbPermissionManager manager, UsbMassStorageDevice device, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.device = device;
    }

    public UsbDeviceTask(UsbMassStorageDevice device, UsbPermissionManager manager, int mode) {
        this.mode = mode;
        this.device = device;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                UsbPermissionManager self = this.manager;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                UsbMassStorageDevice device = this.device;
                // Once the manager has handed its result on (resultDelivered), the device is
                // not read.
                if (!self.resultDelivered) {
                    ExecutorService executor = BackgroundExecutor.executor;
                    // The read moves to the background executor so device init and file reads stay
                    // off the calling thread and run one at a time with other USB work.
                    executor.execute(new UsbDeviceTask(device, self, 1));
                }
                return;
            }
            case 1: {
                UsbMassStorageDevice usbDevice = this.device;
                UsbPermissionManager self = this.manager;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                ProvisioningData provisioningData = null;
                try {
                    // init must succeed before getPartitions; if it throws, the catch logs the
                    // error and a null result is still posted.
                    usbDevice.init();
                    // The first mellelio.ini file in a storage's root listing decides that
                    // storage. If it yields no data, scanning moves on to the next storage.
                    List<Partition> storages = usbDevice.getPartitions();
                    Iterator<Partition> storageIterator = storages.iterator();
                    // Stop at the first storage whose mellelio.ini yields provisioning data
                    storageLoop:
                    while (storageIterator.hasNext()) {
                        Partition storage = storageIterator.next();
                        FileSystem fileSystem = storage.getFileSystem();
                        // A storage without a file system aborts the whole scan. The catch below
                        // then leaves provisioningData null.
                        if (fileSystem == null) {
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("fileSystem");
                            throw null;
                        } else {
                            UsbFile rootDirectory = fileSystem.getRootDirectory();
                            String volumeLabel = fileSystem.getVolumeLabel();
                            for (UsbFile file : rootDirectory.listFiles()) {
                                String fileName = file.getName();
                                // Only an entry in the root listing whose name matches the ini
                                // file name exactly, case included, is read; subdirectories are
                                // not searched.
                                if (kotlin.jvm.internal.Intrinsics.areEqual(file.getName(), "mellelio.ini")) {
                                    ProvisioningData data = Closer.readProvisioning(file, fileSystem);
                                    if (data != null) {
                                        provisioningData = data;
                                        break storageLoop;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("UsbProvisioningReader", "Error initializing USB device", e);
                }
                // Posted after any Exception too, so each read gives the manager one result, with
                // null meaning nothing usable was found.
                self.handler.post(new UsbReadResult(self, provisioningData, usbDevice));
                return;
            }
            case 2: {
                UsbMassStorageDevice usbDevice = this.device;
                UsbPermissionManager self = this.manager;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                try {
                    usbDevice.close();
                } catch (Exception e) {
                }
                // The follow-up step goes back to the handler so the list change and the next
                // permission request happen on the handler's thread, after the close attempt.
                self.handler.post(new UsbDeviceTask(self, usbDevice, 3));
                return;
            }
            default: {
                UsbPermissionManager self = this.manager;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(self, "this$0");
                UsbMassStorageDevice device = this.device;
                // The device is dropped, and the next permission is requested, only while the
                // result has not been handed on.
                if (!self.resultDelivered) {
                    self.devices.remove(device);
                    self.requestNextPermission();
                }
                return;
            }
        }
    }
}
