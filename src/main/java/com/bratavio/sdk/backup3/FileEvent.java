/*
 * Immutable record of one file reported during a backup scan, tied to its BackupMedia.
 */
package com.bratavio.sdk.backup3;

class FileEvent
{
    final BackupMedia owner;
    final int backupType;
    final int fileType;
    final String path;
    final long size;

    FileEvent(BackupMedia stats, int type, int backupType, String aPath, long aSize)
    {
        owner = stats;
        // The third constructor argument becomes backupType, and the second becomes fileType.
        this.backupType = backupType;
        fileType = type;
        path = aPath;
        size = aSize;
    }
}
