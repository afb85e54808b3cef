/*
 * Tracks one file transfer. The file id and chunk size are fixed, while position, progress, size,
 * state, path, error code and priority are updated through setters as work proceeds.
 */
package com.bratavio.sdk.transfer.model;

public class TransferTask
{
    /**
     * Stays -1 when the two-argument constructor is used and is replaced only by the four-argument
     * one or setErrorCode.
     */
    private int errorCode = -1;

    /**
     * Neither constructor sets priority, so every new task starts at 102 until setPriority is
     * called.
     */
    private int priority = 102;
    private final int fileId;
    private int position;
    private final int chunkSize;
    private String path;
    private int progress;
    private long size;
    private int state;
    /**
     * Leaves position at 0, errorCode at -1 and progress, size and state at 0.
     */
    public TransferTask(int fileId, int chunkSize)
    {
        this.fileId = fileId;
        this.chunkSize = chunkSize;
    }

    /**
     * Sets a starting position and error code, for example new TransferTask(3, 512, 1024, 0)
     * begins at position 1024 with errorCode 0.
     */
    public TransferTask(int fileId, int chunkSize, int position, int errorCode)
    {
        this.fileId =  fileId;
        this.chunkSize = chunkSize;
        this.position = position;
        this.errorCode = errorCode;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }
    public int getErrorCode()
    {
        return errorCode;
    }
    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }
    public void setPath(String path) { this.path = path; }
    public int getProgress(){ return progress; }
    public void setProgress(int progress){ this.progress = progress; }
    public long getSize(){ return size; }
    public void setSize(long size){ this.size = size; }
    public int getState(){ return state; }
    public void setState(int state){ this.state = state; }
    public int getPriority(){ return priority; }
    public void setPriority(int priority){ this.priority = priority; }
}
