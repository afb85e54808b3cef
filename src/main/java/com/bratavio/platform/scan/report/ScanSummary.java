/*
 * Packs one scan's results into a thirteen-entry JSON message: start and end both as strings and
 * as millisecond longs, the scan type, per-outcome counts, an interrupt value and an array of
 * threat detail objects.
 */
package com.bratavio.platform.scan.report;

import com.bratavio.java.deviceapi.JsonMessage;

class ScanSummary extends JsonMessage {
    /**
     * Each index field pairs a key with its value slot, and the indexes run from 0 to 12 without
     * gaps, matching the size 13 passed to super.
     */
    private int startIndex = 0;
    private int endIndex = 1;
    private int startMsIndex = 2;
    private int endMsIndex = 3;
    private int typeIndex = 4;
    private int scannedIndex = 5;
    private int repairedIndex = 6;
    private int threatsIndex = 7;
    private int skippedIndex = 8;
    private int deletedIndex = 9;
    private int quarantinedIndex = 10;
    private int scanInterruptIndex = 11;
    private int threatDetailsIndex = 12;

    public ScanSummary(String start, String end, long startMs, long endMs, int type,
                       int scanned, int repaired, int threats, int skipped,
                       int deleted, int quarantined, int scanInterrupt,
                       org.json.me.JSONObject[] threatDetails) {
        super(13);
        keys[startIndex] = "start";
        keys[endIndex] = "end";
        keys[startMsIndex] = "startMs";
        keys[endMsIndex] = "endMs";
        keys[typeIndex] = "type";
        keys[scannedIndex] = "scanned";
        keys[repairedIndex] = "repaired";
        keys[threatsIndex] = "threats";
        keys[skippedIndex] = "skipped";
        keys[deletedIndex] = "deleted";
        keys[quarantinedIndex] = "quarantined";
        // This key uses an underscore, scan_interrupt, unlike the camel-case keys around it.
        keys[scanInterruptIndex] = "scan_interrupt";
        keys[threatDetailsIndex] = "threatDetails";
        values[startIndex] = start;
        values[endIndex] = end;
        // Primitive arguments are stored autoboxed as Long and Integer, while ProtectionState
        // stores its flags as strings.
        values[startMsIndex] = startMs;
        values[endMsIndex] = endMs;
        values[typeIndex] = type;
        values[scannedIndex] = scanned;
        values[repairedIndex] = repaired;
        values[threatsIndex] = threats;
        values[skippedIndex] = skipped;
        values[deletedIndex] = deleted;
        values[quarantinedIndex] = quarantined;
        values[scanInterruptIndex] = scanInterrupt;
        values[threatDetailsIndex] = threatDetails;
    }

    @Override
    public String getEndpoint() {
        return null;
    }
}
