/*
 * A Runnable whose run stops the antivirus SDK's current scan.
 */
package com.bratavio.platform.scan.widget;

import com.bratavio.sdk.antivirus.AntivirusSdk;

final class ScanStarter implements Runnable {

    @Override
    public void run() {
        AntivirusSdk.stopScan();
    }
}
