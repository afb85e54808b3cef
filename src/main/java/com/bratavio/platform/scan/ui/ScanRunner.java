package com.bratavio.platform.scan.ui;

import com.bratavio.sdk.antivirus.AntivirusSdk;

/**
 * Runs AntivirusSdk.stopScan off the calling thread for ScanHelper.interruptScan.
 */
final class ScanRunner implements Runnable {
    @Override
    public void run() {
        AntivirusSdk.stopScan();
    }
}
