/*
 * Name filter that rejects names starting with a dot and the exact, case-sensitive names asec, obb
 * and emulated.
 */
package com.bratavio.lib.storage;

import java.io.File;
import java.io.FilenameFilter;

class StorageFilter implements FilenameFilter {

    @Override
    public boolean accept(File parentDir, String fileName) {

        return (!fileName.startsWith(".")
                && !fileName.equals("asec")
                && !fileName.equals("obb")
                && !fileName.equals("emulated"));
    }
}
