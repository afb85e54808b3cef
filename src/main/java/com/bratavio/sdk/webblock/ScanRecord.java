/*
 * Tracks the time of the last tick for a BrowserTab and tests whether a new timestamp falls
 * outside a window, 1000 by default.
 */
package com.bratavio.sdk.webblock;

class ScanRecord extends BrowserTab {

    private long lastTime;
    private final long windowMs;

    public ScanRecord(BrowserTab logRecord, long timestamp, long windowMs) {
        super(logRecord);
        this.lastTime = timestamp;
        this.windowMs = windowMs;
    }

    public ScanRecord(BrowserTab logRecord, long timestamp) {
        this(logRecord, timestamp, 1000L);
    }

    public void onTick(long timestamp) {
        lastTime = timestamp;
    }

    // True when the elapsed time is negative or exceeds the window.
    public boolean advance(BrowserTab logRecord, long timestamp) {
        // Only onTick moves lastTime, and this method does not; with lastTime 5000, a timestamp of
        // 6200 gives delta 1200 and returns true.
        long delta = timestamp - lastTime;
        logRecord.setDelta(delta);
        return delta < 0L || delta > windowMs;
    }
}
