// Stand-in for libaums (me.jahnen:libaums): only the members the app calls.
package me.jahnen.libaums.core.fs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class UsbFileInputStream extends InputStream {
    private final UsbFile file;
    private long currentByteOffset;

    public UsbFileInputStream(UsbFile file) {
        if (file.isDirectory()) {
            throw new UnsupportedOperationException("UsbFileInputStream cannot be created on directory!");
        }
        this.file = file;
    }

    @Override
    public int read() throws IOException {
        byte[] single = new byte[1];
        return read(single, 0, 1) < 0 ? -1 : single[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        long length = file.getLength();
        if (currentByteOffset >= length) {
            return -1;
        }
        int toRead = (int) Math.min(byteCount, length - currentByteOffset);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, byteOffset, toRead);
        file.read(currentByteOffset, byteBuffer);
        currentByteOffset += toRead;
        return toRead;
    }

    @Override
    public void close() throws IOException {
        file.close();
    }
}
