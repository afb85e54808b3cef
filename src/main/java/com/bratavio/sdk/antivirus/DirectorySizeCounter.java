package com.bratavio.sdk.antivirus;

import java.io.File;

/**
 * Adds up the bytes under the folders of a scan run into the scanner's pathWeight, which is the
 * progress denominator added to the run's total size.
 */
class DirectorySizeCounter {
    private final OnDemandScanner scanner;

    DirectorySizeCounter(OnDemandScanner scanner) {
        this.scanner = scanner;
    }

    /** Adds the size of the file or tree and returns the new pathWeight. */
    public long addAndGetSize2(File file) {
        scanner.pathWeight += sizeOf(file);
        return scanner.pathWeight;
    }

    private static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
