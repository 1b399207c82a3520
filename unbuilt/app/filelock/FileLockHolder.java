/*
 * Serializes access to a named lock file between threads of this process and, optionally, between
 * processes. Every holder for the same absolute path shares one ReentrantLock from a static
 * registry. lock takes that lock and can then also take an operating-system lock on the file
 * through a FileChannel. unlock releases both in reverse order. lock must come before unlock on
 * the same thread, since ReentrantLock rejects an unlock by a thread that does not hold it.
 */
package app.filelock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import z2.g_2;

public final class FileLockHolder {
    public static final HashMap lockRegistry = new HashMap();
    public FileChannel channel;
    public final boolean exclusive;
    public final File lockFile;
    public final Lock threadLock;

    public FileLockHolder(String appPackage, File directory, boolean exclusive2) {
        this.exclusive = exclusive2;
        // The lock file is the package name plus ".lck" inside the given directory.
        this.lockFile = new File(directory, appPackage.concat(".lck"));
        String str = this.lockFile.getAbsolutePath();
        g_2.d(str, "lockFile.absolutePath");
        HashMap hashMap = lockRegistry;
        Lock lock;
        // Synchronizing on the map keeps two holders created at the same moment for one path from
        // getting different locks.
        synchronized (hashMap) {
            Object obj = hashMap.get(str);
            if (obj == null) {
                obj = new ReentrantLock();
                hashMap.put(str, obj);
            }
            lock = (Lock) obj;
        }
        this.threadLock = lock;
    }

    public final void lock(boolean retry) {
        // The thread lock is always taken first, so callers in this process queue here before
        // touching the file.
        this.threadLock.lock();
        if (retry) {
            File file = this.lockFile;
            FileChannel fileLockChannel = null;
            try {
                File parent = file.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                fileLockChannel = new FileOutputStream(file).getChannel();
                // The no-argument FileChannel.lock blocks until an exclusive lock on the whole
                // file is granted; the lock lasts while the channel stays open.
                fileLockChannel.lock();
                this.channel = fileLockChannel;
            } catch (IOException e) {
                // A failed file lock closes the opened channel, and its stream, and leaves channel
                // null, so unlock() then skips the close.
                if (fileLockChannel != null) {
                    try {
                        fileLockChannel.close();
                    } catch (IOException ignored) {
                    }
                }
                this.channel = null;
            }
        }
    }

    public final void unlock() {
        try {
            FileChannel fileChannel = this.channel;
            if (fileChannel != null) {
                // Closing the channel releases the file lock, and it is done before the thread
                // lock is released so the next thread in line can take the file lock.
                fileChannel.close();
            }
        } catch (IOException e) {
        }
        this.threadLock.unlock();
    }
}
