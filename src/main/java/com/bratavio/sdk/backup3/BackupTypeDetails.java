/*
 * Fixed summary of one backup type in a BackupMedia session: its file count and byte total.
 */
package com.bratavio.sdk.backup3;

class BackupTypeDetails
{
    final BackupMedia session;
    final int backupType;
    final int totalFiles;
    final long totalSize;

    public BackupTypeDetails(BackupMedia owner, int type, int count, long size)
    {
        session = owner;
        backupType = type;
        totalFiles = count;
        totalSize = size;
    }

    @Override
    public String toString()
    {
        // The printed labels carry an m prefix that the field names lack.
        return "BackupTypeDetails{mBackupType=" + backupType + ", mTotalFiles=" + totalFiles + ", mTotalSize=" + totalSize + '}';
    }
}
