// Stand-in for libaums (me.jahnen:libaums): only the members the app calls.
package me.jahnen.libaums.core.fs;

public interface FileSystem {
    UsbFile getRootDirectory();

    String getVolumeLabel();

    int getChunkSize();
}
