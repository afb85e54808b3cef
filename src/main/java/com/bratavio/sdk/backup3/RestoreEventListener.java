/*
 * Handles restore scan callbacks for one backup type. Each reported file becomes a FileRecord in
 * the static MediaRestore.restoreFiles list, and its size goes to the static internal or external
 * total by location. The owner's file count and scanned bytes also grow.
 */
package com.bratavio.sdk.backup3;

import android.content.Context;
import android.os.Build;
import com.bratavio.sdk.backup.callback.session.ProgressListener2;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;

class RestoreEventListener implements ProgressListener2
{
    final MediaRestore owner;
    final int backupType;
    final Context context;

    RestoreEventListener(MediaRestore scan, int aBackupType, Context aContext)
    {
        owner = scan;
        backupType = aBackupType;
        context = aContext;
    }

    @Override
    public void onProgress(int type, String path, long size, int location)
    {
        // The callback type becomes the record's backupType, location its state, and this
        // listener's backupType its flags.
        final FileRecord record = new FileRecord(owner, type, path, size, location, backupType);

        // Only location 0 counts as internal; every other value, negatives included, counts as
        // external.
        if (location == 0)
            MediaRestore.internalSize += size;
        else
        {
            MediaRestore.externalSize += size;
            // On API 21 and 22 the resolved storage paths are collected separately
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22)
            {
                // The record was built before this, so it keeps the original path; only
                // lollipopPaths receives the resolved one.
                path = FileUtils.resolveStoragePath(context, path, location);
                if (!CalendarHelper.isEmpty(path))
                    owner.lollipopPaths.add(path);
            }
        }

        MediaRestore.restoreFiles.add(record);
        owner.fileCount++;
        owner.scannedBytes += record.size;
    }

}
