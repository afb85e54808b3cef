package com.bratavio.java.download;

import java.util.HashMap;

public class DownloadRecord {
    /**
     * Neither constructor assigns attempts and no setter exists, so getAttempts returns 0.
     */
    private int attempts;
    protected int status;
    protected String url;
    protected long timestamp;
    protected String name;
    protected int priority;
    protected String hash;
    protected String localPath;
    protected long length;
    protected HashMap headers;

    /**
     * Leaves every reference null and every number 0.
     */
    public DownloadRecord() {
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return this.status;
    }

    public int getPriority() {
        return this.priority;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public DownloadRecord(int status, long timestamp, String url, String name, String hash, long length, int priority, String localPath, HashMap headers) {
        this.status = status;
        this.url = url;
        this.timestamp = timestamp;
        this.name = name;
        this.priority = priority;
        this.hash = hash;
        this.localPath = localPath;
        this.length = length;
        // The map passed in is stored by reference, not copied.
        this.headers = headers;
    }
}
