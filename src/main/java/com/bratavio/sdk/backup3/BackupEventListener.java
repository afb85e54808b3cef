/*
 * Collects scan results for one backup type into a BackupMedia session. Each found or skipped file
 * becomes a FileEvent in static BackupMedia lists, and found files also grow the session's byte
 * total and counter.
 */
package com.bratavio.sdk.backup3;

import android.content.Context;
import android.os.Build;
import com.bratavio.sdk.backup.callback.session.ProgressListener;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;

class BackupEventListener implements ProgressListener
{
    final BackupMedia stats;
    final int backupType;
    final Context context;

    BackupEventListener(BackupMedia aStat, int aBackupType, Context aContext)
    {
        stats = aStat;
        backupType = aBackupType;
        context = aContext;
    }

    @Override
    public void onFileFound(int type, String path, long size)
    {
        FileEvent fi = new FileEvent(stats, backupType, type, path, size);
        // Found files join both static lists, which every listener shares; skipped files join only
        // deletionFiles.
        BackupMedia.pendingFiles.add(fi);
        BackupMedia.deletionFiles.add(fi);
        // On API 21, paths of storage type 1 are collected separately
        if (Build.VERSION.SDK_INT == 21 && 1 == FileUtils.storageTypeOf(context, path) && !CalendarHelper.isEmpty(path))
            stats.paths.add(path);
        // Only found files count here, with no duplicate check: a 100-byte file reported twice
        // adds 200.
        stats.spaceBaseline += size;
        // Incremented once per found file.
        stats.currentType++;
    }

    @Override
    public void onFileSkipped(int type, String path, long size) {
        FileEvent fi = new FileEvent(stats, backupType, type, path, size);
        BackupMedia.deletionFiles.add(fi);
        if (Build.VERSION.SDK_INT == 21 && 1 == FileUtils.storageTypeOf(context, path) && !CalendarHelper.isEmpty(path))
            stats.paths.add(path);
    }
}
