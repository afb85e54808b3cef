/*
 * Immutable value that pairs a type code with a size and a file count. Instances are the values in
 * BackupResult's per-type size map.
 */
package com.bratavio.sdk.backup.model;

public class SizeDetails {
    /**
     * Has no getter, so it is readable outside this package only through toString.
     */
    final int type;
    final long size;
    final int fileCount;

    public SizeDetails(int type, long size, int fileCount) {
        this.type = type;
        this.size = size;
        this.fileCount = fileCount;
    }

    public long getSize() {
        return size;
    }

    public int getFileCount() {
        return fileCount;
    }

    @Override
    public String toString() {
        return "SizeDetails{" +
                "mType=" + type +
                ", mSize=" + size +
                ", mFileCount=" + fileCount +
                '}';
    }
}
