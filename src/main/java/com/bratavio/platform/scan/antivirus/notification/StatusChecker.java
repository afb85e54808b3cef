/*
 * Polls on AntivirusNotificationHelper.handler: while isSupported returns true, run reposts itself
 * after 400 ms (200 * 2). Once it returns false, run logs the scan status, passes it to showResult
 * and stops reposting.
 */
package com.bratavio.platform.scan.antivirus.notification;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.antivirus.AntivirusSdk;

final class StatusChecker implements Runnable {
    private final long delay = 200 * 2;

    StatusChecker() {
    }

    @Override
    public void run() {
        if (AntivirusNotificationHelper.isSupported(ApplicationManager.getInstance().getContext())) {
            AntivirusNotificationHelper.handler.postDelayed(this, delay);
        } else {
            LogHelper.log("SCANNER", 3,
                    "AntivirusNotificationHelper: StatusChecker() : Show result notification" + " : Scan status: "
                            + AntivirusSdk.getScanStatus());
             AntivirusNotificationHelper.showResult(AntivirusSdk.getScanStatus());
        }
    }
}
