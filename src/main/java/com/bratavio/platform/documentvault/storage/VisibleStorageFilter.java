/*
 * Filters directory entries for the file browser, hiding system storage names, names listed as
 * hidden, image files and entries the process cannot read.
 */
package com.bratavio.platform.documentvault.storage;

import com.bratavio.lib.file.StorageFile;

import java.io.File;
import java.io.FilenameFilter;

public class VisibleStorageFilter
    implements FilenameFilter
{

    public VisibleStorageFilter()
    {
    }

    @Override
    public boolean accept(File file, String s)
    {
        // System storage entries and listed directories are never shown
        boolean flag = !"asec".equals(s) && !"obb".equals(s) && !"emulated".equals(s);
        flag = flag && !DocumentVaultUtils.isListedExtension(s);
        File entry = new File(file, s);
        // The image check runs only for names that are still accepted.
        if(flag)
            flag = !(new StorageFile(entry)).isImage();
        return flag && entry.canRead();
    }
}
