/*
 * Runs a named background thread that takes BrowserTab records from a SyncQueue and writes one log
 * line per record without reading its contents. start launches the thread; enqueue and stop only
 * add to the queue.
 */
package com.bratavio.sdk.webblock;

import com.bratavio.lib.logging.LogHelper;

final class ScanWorker implements Runnable {
    private final ValueHolder queue = new SyncQueue();

    public ScanWorker() {
    }

    public void enqueue(BrowserTab blockRequest) {
        queue.setValue(blockRequest);
    }
    public void start() {
        (new Thread(this, "QhUrlDuplicateHandler")).start();
    }

    // A null entry ends the worker loop.
    public void stop() {
        queue.setValue(null);
    }

    @Override
    public void run() {

        while (true) {
            BrowserTab logRecord = (BrowserTab) queue.getValue();
            if (logRecord == null) {
                break;
            }
            LogHelper.log("WEB BlockSites", 1, "ChromeController : resetting URL: "+" Date: ");
        }
    }
}
