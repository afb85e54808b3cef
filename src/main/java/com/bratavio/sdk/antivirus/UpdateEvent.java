package com.bratavio.sdk.antivirus;

/**
 * Outcome of one signature update run, handed to the update listeners and broadcast with
 * ACTION_ENGINE_UPDATED. Results as UpdateManager sets them: 1 updated, 2 failed, 3 already up to
 * date, 4 network not available (the subresult holds the connection status), 5 pending for lack of
 * storage. The from/to timestamps are the virus database dates before and after the run.
 */
public class UpdateEvent {
    private final int result;
    private final int subresult;
    private final long timeStamp;
    private final long fromTimeStamp;
    private final long toTimeStamp;
    private final String version;

    public UpdateEvent(int result, int subresult, long timeStamp, long fromTimeStamp, long toTimeStamp, String version, long size) {
        this.result = result;
        this.subresult = subresult;
        this.timeStamp = timeStamp;
        this.fromTimeStamp = fromTimeStamp;
        this.toTimeStamp = toTimeStamp;
        this.version = version;
    }

    public UpdateEvent(int result, long timeStamp, long fromTimeStamp, long toTimeStamp, String version, int subresult) {
        this(result, subresult, timeStamp, fromTimeStamp, toTimeStamp, version, 0L);
    }

    public int getResult() {
        return result;
    }

    public int getSubresult() {
        return subresult;
    }

    public long getFromTimeStamp() {
        return fromTimeStamp;
    }

    public long getToTimeStamp() {
        return toTimeStamp;
    }
}
