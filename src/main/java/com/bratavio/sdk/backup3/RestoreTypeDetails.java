/*
 * Summary of one restore type within a MediaRestore: a fixed file count and byte total, plus
 * status and processed fields that stay mutable.
 */
package com.bratavio.sdk.backup3;

class RestoreTypeDetails
{
    final MediaRestore owner;
    int status;
    final int restoreType;
    final int totalFiles;
    final long totalSize;
    /**
     * Starts at 0 by Java default.
     */
    int processed;

    public RestoreTypeDetails(MediaRestore stats, int aRestoreType, int aTotalFiles, long aTotalSize)
    {
        owner = stats;
        restoreType = aRestoreType;
        totalFiles = aTotalFiles;
        totalSize = aTotalSize;

        // status starts at 9, whatever the restoreType.
        status = 9;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Returns totalFiles.
     */
    public int getTotalFiles()
    {
        return totalFiles;
    }

    @Override
    public String  toString()
    {
        // status and processed are left out of the text.
        return "RestoreTypeDetails{" +
                "mRestoreType=" + restoreType +
                ", mTotalFiles=" + totalFiles +
                ", mTotalSize=" + totalSize +
                '}';
    }
}
