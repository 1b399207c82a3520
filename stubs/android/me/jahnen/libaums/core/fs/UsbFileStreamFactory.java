// Stand-in for libaums (me.jahnen:libaums): only the members the app calls.
package me.jahnen.libaums.core.fs;

import java.io.BufferedInputStream;

public final class UsbFileStreamFactory {
    private UsbFileStreamFactory() {
    }

    public static BufferedInputStream createBufferedInputStream(UsbFile file, FileSystem fs) {
        return new BufferedInputStream(new UsbFileInputStream(file), fs.getChunkSize());
    }
}
