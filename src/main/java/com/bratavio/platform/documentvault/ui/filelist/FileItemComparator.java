package com.bratavio.platform.documentvault.ui.filelist;

import java.io.File;
import java.util.Comparator;

/**
 * {@link Comparator} implementation to compare two {@link FileItem} objects.
 */
final class FileItemComparator implements Comparator<FileItem> {

    /**
     * This method compares its two {@link FileItem} objects for order.
     * Returns a negative integer, zero, or a positive integer as the
     * first argument is less than, equal to, or greater than the
     * second.
     */
    @Override
    public int compare(FileItem lhs, FileItem rhs) {
        return compareItems(lhs, rhs);
    }

    /**
     * This method compares two {@link FileItem} objects according to
     * their {@link File} types. Directories come before files; items
     * of the same kind are ordered by name, ignoring case.
     */
    public int compareItems(final FileItem fileInfo1, final FileItem fileInfo2) {
        // isDirectory checks the file system on each call, and getFile must not return null.
        boolean isDir1 = fileInfo1.getFile().isDirectory();
        boolean isDir2 = fileInfo2.getFile().isDirectory();

        // Directories sort before files. Inside each group, names differing only in case compare
        // as equal.
        if (isDir1 && isDir2) {
            return fileInfo1.getName().compareToIgnoreCase(fileInfo2.getName());
        } else if (isDir1) {
            return -1;
        } else if (isDir2) {
            return 1;
        } else {
            return fileInfo1.getName().compareToIgnoreCase(fileInfo2.getName());
        }
    }
}
