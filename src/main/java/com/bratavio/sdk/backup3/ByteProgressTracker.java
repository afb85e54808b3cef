/*
 * Turns per-entry byte reports into a session percentage for BackupMedia. It keeps a running sum
 * over finished entries, detected by a change of key, and passes type-1 events for media types 4
 * and up to the owner's progressListener.
 */
package com.bratavio.sdk.backup3;

import com.bratavio.sdk.backup.callback.BackupLogger;

class ByteProgressTracker implements BackupLogger
{
    final BackupMedia owner;
    final long totalBytes;
    long lastValue;
    long accumulated;
    /**
     * A value of -1 means no report has arrived yet.
     */
    int lastKey;

    ByteProgressTracker(BackupMedia aSession, long total)
    {
        owner = aSession;
        totalBytes = total;
        lastValue = 0;
        accumulated = 0;
        lastKey = -1;
    }

    /**
     * Three-argument events are ignored.
     */
    @Override
    public void logEvent(int type, long key, long value)
    {
    }

    @Override
    public void logEvent(int type, int key, long currentSize, long totalSize)
    {
        long progress;
        // lastValue is set only on the first report of a key, so a key change adds that first
        // currentSize, not the latest, to accumulated.
        if (-1 == lastKey)
        {
            lastKey = key;
            lastValue = currentSize;
        }
        else if (lastKey != key)
        {
            // a new entry started: add the previous entry's size to the running total
            accumulated += lastValue;
            lastValue = currentSize;
            lastKey = key;
        }

        // The parameter is reused: with accumulated 200 and totalSize 300 the measure becomes 500.
        currentSize = accumulated + totalSize;

        if (4 <= owner.mediaType)
        {
            switch (type)
            {
                case 1:
                    {
                        // compression is reported in the 40..90 percent range
                        progress = 40 + (int) (currentSize * 50 / totalBytes);
                        // With totalBytes 1000 and a measure of 500, progress is 40 + 25 = 65;
                        // nothing is sent when no listener is set.
                        if (owner.progressListener != null)
                            owner.progressListener.onProgress(owner.mediaType, 7, (int) progress);
                    }
                    break;
            }
        }
    }
}
