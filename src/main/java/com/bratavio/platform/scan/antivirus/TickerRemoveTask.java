package com.bratavio.platform.scan.antivirus;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;

/**
 * Takes a ticker notification down again; posted with a delay by
 * ScanUiHelper.removeTickerNotification2.
 */
final class TickerRemoveTask implements Runnable {
    private final int id;

    TickerRemoveTask(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), this.id);
    }
}
