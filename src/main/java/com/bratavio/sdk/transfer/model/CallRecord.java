/*
 * Mutable tally for a call (completed, failed, retries, bytes done), kept in public fields that
 * callers can also reach through accessors.
 */
package com.bratavio.sdk.transfer.model;

public class CallRecord
{
    public int completed;
    public long bytesDone;
    public int retries;
    public int failed;
    public long getBytesDone()
    {
        return bytesDone;
    }
    public void setBytesDone(long bytesDone)
    {
        this.bytesDone = bytesDone;
    }
    /**
     * Retries can only be read through the public field, since there is no getter.
     */
    public void setRetries(int retries){ this.retries = retries; }
    public int getCompleted() { return completed; }
    public void setCompleted(int completed) { this.completed = completed; }
    public int getFailed() { return failed; }
    public void setFailed(int failed)
    {
        this.failed = failed;
    }
}
