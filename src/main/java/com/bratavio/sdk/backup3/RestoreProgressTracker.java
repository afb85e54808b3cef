/*
 * Converts per-entry byte reports from a restore into a 0..99 percentage, sent under code 12 to
 * the owner's progressListener. Byte deltas are summed into the static MediaRestore.restoredBytes,
 * which every tracker shares.
 */
package com.bratavio.sdk.backup3;

import com.bratavio.sdk.backup.callback.BackupLogger;

class RestoreProgressTracker implements BackupLogger
{
    final MediaRestore owner;
    final long totalSize;
    int lastType;
    long lastValue;

    RestoreProgressTracker(MediaRestore anOwner, long total)
    {
        owner = anOwner;
        totalSize = total;
        lastType = -1;
        lastValue = 0;
    }

    @Override
    public void logEvent(int type, long key, long size)
    {

    }

    @Override
    public void logEvent(int type, int key, long totalSize, long currentSize)
    {
        // Only type 2 events change progress.
        switch (type)
        {
            case 2:
                long value;
                if (-1 != lastType && lastType == key)
                {
                    // same entry: only count the bytes added since the last report
                    value = currentSize - lastValue;
                    lastValue = currentSize;
                }
                else
                {
                    // A new key adds its whole currentSize: key 3 at 400 bytes adds 400, and a
                    // later 650 on key 3 adds 250.
                    value = currentSize;
                    lastType = key;
                    lastValue = currentSize;
                }

                MediaRestore.restoredBytes += value;
                // Uses the field, not the parameter: 500 of 1000 bytes gives 49500 / 1000 = 49.
                value = (99 * MediaRestore.restoredBytes / this.totalSize);
                if (owner.progressListener != null)
                    owner.progressListener.onProgress(owner.restoreType, 12, (int) value);

                break;
        }

    }

}
