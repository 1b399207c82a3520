// Stand-in for libaums (me.jahnen:libaums): only the members the app calls. The partition's file system is a folder on disk.
package me.jahnen.libaums.core.partition;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import me.jahnen.libaums.core.fs.FileSystem;
import me.jahnen.libaums.core.fs.UsbFile;

public class Partition {
    private final FileSystem fileSystem;

    public Partition(File root) {
        this.fileSystem = new FolderFileSystem(root);
    }

    public FileSystem getFileSystem() {
        return fileSystem;
    }

    private static final class FolderFileSystem implements FileSystem {
        private final File root;

        FolderFileSystem(File root) {
            this.root = root;
        }

        @Override
        public UsbFile getRootDirectory() {
            return new FolderFile(root, true);
        }

        @Override
        public String getVolumeLabel() {
            // The folder's name is the label here, not one read from the stick.
            return root.getName();
        }

        @Override
        public int getChunkSize() {
            // Fixed here. In libaums this is the file system's cluster size.
            return 4096;
        }
    }

    private static final class FolderFile implements UsbFile {
        private final File file;
        private final boolean root;

        FolderFile(File file, boolean root) {
            this.file = file;
            this.root = root;
        }

        @Override
        public boolean isDirectory() {
            return file.isDirectory();
        }

        @Override
        public String getName() {
            return root ? "/" : file.getName();
        }

        @Override
        public long getLength() {
            if (file.isDirectory()) {
                throw new UnsupportedOperationException("This is a directory!");
            }
            return file.length();
        }

        @Override
        public UsbFile[] listFiles() throws IOException {
            File[] children = file.listFiles();
            if (children == null) {
                throw new UnsupportedOperationException("This is a file!");
            }
            UsbFile[] files = new UsbFile[children.length];
            for (int i = 0; i < children.length; i++) {
                files[i] = new FolderFile(children[i], false);
            }
            return files;
        }

        @Override
        public void read(long offset, ByteBuffer destination) throws IOException {
            try (RandomAccessFile input = new RandomAccessFile(file, "r")) {
                FileChannel channel = input.getChannel();
                long position = offset;
                while (destination.hasRemaining()) {
                    int read = channel.read(destination, position);
                    if (read < 0) {
                        throw new IOException("Reading past the end of " + file);
                    }
                    position += read;
                }
            }
        }

        @Override
        public void close() {
        }
    }
}
