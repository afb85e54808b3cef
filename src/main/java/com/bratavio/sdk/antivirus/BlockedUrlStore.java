package com.bratavio.sdk.antivirus;

/**
 * Body of the background scan-queue thread that OnDemandScanner.startScan6 starts for background
 * items: it runs the queued scans, each finished run going on to the next through
 * destructGlobals2.
 */
class BlockedUrlStore implements Runnable {
    private final OnDemandScanner scanner;

    BlockedUrlStore(OnDemandScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void run() {
        scanner.consumeScanQueue2();
    }
}
