package com.bratavio.sdk.backup3;

class RestoreTypeDetails
{
    final MediaRestore owner;
    int mode;
    final int restoreType;
    final int totalFiles;
    final long totalSize;
    int processed;

    public RestoreTypeDetails(MediaRestore stats, int aRestoreType, int aTotalFiles, long aTotalSize)
    {
        owner = stats;
        restoreType = aRestoreType;
        totalFiles = aTotalFiles;
        totalSize = aTotalSize;

        // mode starts at 9 and is what getRestoreType returns, not restoreType.
        mode = 9;
    }

    public int getRestoreType()
    {
        return mode;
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
        return "RestoreTypeDetails{" +
                "mRestoreType=" + restoreType +
                ", mTotalFiles=" + totalFiles +
                ", mTotalSize=" + totalSize +
                '}';
    }
}
