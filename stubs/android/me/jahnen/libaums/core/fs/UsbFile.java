// Stand-in for libaums (me.jahnen:libaums): only the members the app calls.
package me.jahnen.libaums.core.fs;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface UsbFile extends Closeable {
    boolean isDirectory();

    String getName();

    long getLength();

    UsbFile[] listFiles() throws IOException;

    void read(long offset, ByteBuffer destination) throws IOException;

    @Override
    void close() throws IOException;
}
