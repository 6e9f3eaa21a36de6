/*
 * Plain holder for one packaged dictionary's file descriptor, byte range and file name, filled by
 * IMEService and passed as an array to nativeOpenResource.
 */
package com.quararex.input;

import java.io.FileDescriptor;

public class AssetFileResource {
    public FileDescriptor fd;
    public long offset;
    public long length;
    public String name;
}
