/*
 * Immutable request to restore a server file of a given size into a local location, with a
 * readable toString for logs.
 */
package com.bratavio.sdk.transfer.model;

public class RestoreInput
{
    private final int serverFileId;
    private final String restoreLocation;
    private final long fileSize;

    /**
     * The arguments come in a different order from the fields, with fileSize before
     * restoreLocation, so callers must follow this signature.
     */
    public RestoreInput(int serverFileId, long fileSize, String restoreLocation)
    {
        this.serverFileId = serverFileId;
        this.restoreLocation = restoreLocation;
        this.fileSize = fileSize;
    }

    public long getFileSize()
    {
        return fileSize;
    }

    public int getServerFileId()
    {
        return serverFileId;
    }
    public String getRestoreLocation()
    {
        return restoreLocation;
    }

    @Override
    public String toString() {
        // With id 5, location "out" and size 10, this yields RestoreInput{serverFileId=5,
        // restoreLocation='out', fileSize=10}.
        return "RestoreInput{" +
                "serverFileId=" + serverFileId +
                ", restoreLocation='" + restoreLocation +
                "', fileSize=" + fileSize +
                "}";
    }
}
