/*
 * Accepts a name only if StorageFilter accepts it and the named file is writable by this process.
 */
package com.bratavio.lib.storage;

import java.io.File;

final class ContactRecord extends StorageFilter {

    @Override
    public boolean accept(File parentDir, String fileName) {

        return (super.accept(parentDir, fileName) &&
                new File(parentDir, fileName).canWrite());
    }
}
