/*
 * Mutable holder for the counters, byte totals, status and timing of one scan run, read and
 * written through public fields with no checks between them.
 */
package com.bratavio.sdk.antivirus;

public class ScanProgress {
    public int maxScanPercentage;
    public int scanPercentage;
    public int fileCount;
    public int directoryCount;
    public int archiveCount;
    public int cleanCount;
    public int threatCount;
    public int applicationThreatCount;
    public int suspiciousCount;
    public int errorCount;
    public long bytesScanned=0;
    public int totalFileCount;
    public long totalBytes=0;
    public int skippedCount;
    public String fileBeingScan;
    public int status;
    public long scanStartTime;
    public long scanEndTime;
    /** Time spent paused so far, and when the current pause began (0 when not paused). */
    public long pausedDuration;
    public long pauseStartTime;

    /**
     * Prints only the percentage, file count, application threat count and current file, leaving
     * out the other counters and timing fields.
     */
    @Override
    public String toString() {
        return "ScanProgress{" +
                "scanPercentage=" + scanPercentage +
                ", fileCount=" + fileCount +
                ", applicationThreatCount=" + applicationThreatCount +
                ", fileBeingScan='" + fileBeingScan + '\'' +
                '}';
    }
}
