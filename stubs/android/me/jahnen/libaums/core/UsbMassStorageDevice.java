// Stand-in for libaums (me.jahnen:libaums, a USB mass-storage stick read over the USB host API, which needs the device): only the members the app calls. A folder on disk attached to a device of UsbManager's device list serves as that stick's one partition.
package me.jahnen.libaums.core;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kotlin.UninitializedPropertyAccessException;
import me.jahnen.libaums.core.partition.Partition;

public final class UsbMassStorageDevice {
    private static final Map<String, File> attachedFolders = new HashMap<>();

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private final File root;
    private List<Partition> partitions;

    private UsbMassStorageDevice(UsbManager usbManager, UsbDevice usbDevice, File root) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
        this.root = root;
    }

    /**
     * Plugs a stick in: the folder is the root of the stick behind the USB device of that name
     * (the device must also be in UsbManager's device list, as ShadowUsbManager.addOrUpdateUsbDevice
     * puts it).
     */
    public static void attachFolder(UsbDevice usbDevice, File root) {
        synchronized (attachedFolders) {
            attachedFolders.put(usbDevice.getDeviceName(), root);
        }
    }

    /** Pulls every stick out. */
    public static void detachAll() {
        synchronized (attachedFolders) {
            attachedFolders.clear();
        }
    }

    /** The mass-storage devices among UsbManager's devices: those with a folder attached. */
    public static UsbMassStorageDevice[] getMassStorageDevices(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        List<UsbMassStorageDevice> devices = new ArrayList<>();
        synchronized (attachedFolders) {
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                File root = attachedFolders.get(device.getDeviceName());
                if (root != null) {
                    // One device for each USB device here. libaums gives one for each mass-storage
                    // interface.
                    devices.add(new UsbMassStorageDevice(usbManager, device, root));
                }
            }
        }
        return devices.toArray(new UsbMassStorageDevice[0]);
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public List<Partition> getPartitions() {
        if (partitions == null) {
            throw new UninitializedPropertyAccessException("lateinit property partitions has not been initialized");
        }
        return partitions;
    }

    /** Needs UsbManager's permission for the device, as the library does. */
    public void init() throws IOException {
        if (!usbManager.hasPermission(usbDevice)) {
            throw new IllegalStateException("Missing permission to access usb device: " + usbDevice.getDeviceName());
        }
        if (!root.isDirectory()) {
            throw new IOException("No medium in " + root);
        }
        partitions = Collections.singletonList(new Partition(root));
    }

    public void close() {
        // Only forgets the partitions here. libaums also closes the USB connection.
        partitions = null;
    }
}
