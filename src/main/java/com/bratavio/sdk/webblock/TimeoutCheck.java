/*
 * Tracks a browser tab over a 15000 ms scan window and does nothing per tick. Each advance leaves
 * the cycle check to ScanRecord and marks the tab fresh when no new cycle began or when the tab's
 * source first reaches 8.
 */
package com.bratavio.sdk.webblock;

class TimeoutCheck extends ScanRecord {
    private boolean finished;

    public TimeoutCheck(BrowserTab browserTab, long startTime) {
        super(browserTab, startTime, 15000L);
    }

    @Override
    public void onTick(long currentTime) {
    }

    @Override
    public boolean advance(BrowserTab browserTab, long currentTime) {
        boolean newCycle = super.advance(browserTab, currentTime);
        // Runs on every advance, even when newCycle is false, so the one-time source check is
        // never skipped; this local shadows the field.
        boolean finished = isFinished(browserTab);

        if(!newCycle || finished) {
            browserTab.setFresh(true);
        }

        return newCycle;
    }

    // True only on the first call that sees source 8; false on every later call.
    private boolean isFinished(BrowserTab browserTab) {
        boolean justFinished = false;

        if (!finished) {
            int source = browserTab.getSource();

            finished = (source == 8);
            justFinished = finished;
        }

        return justFinished;
    }
}
