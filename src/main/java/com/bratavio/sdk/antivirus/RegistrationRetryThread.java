package com.bratavio.sdk.antivirus;

import android.os.SystemClock;

/**
 * Retries a failed cloud-scan registration once after a pause; performInit(false) starts no
 * further retry thread.
 */
class RegistrationRetryThread extends Thread {
    private static final long RETRY_DELAY_MS = 60 * 1000L;

    RegistrationRetryThread() {
        super("CloudScanRegistrationRetry");
    }

    @Override
    public void run() {
        SystemClock.sleep(RETRY_DELAY_MS);
        CloudScanner.getInstance().performInit(false);
    }
}
