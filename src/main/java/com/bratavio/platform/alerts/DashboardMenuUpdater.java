package com.bratavio.platform.alerts;

import com.bratavio.platform.ApplicationManager;

/**
 * Works out the app lock status card off the main thread and posts it (event 39), replacing the
 * "calculating" card of DashboardTiles.createCalculatingCard.
 */
class DashboardMenuUpdater implements Runnable {

    @Override
    public void run() {
        ApplicationManager.getInstance().notifyEvent(39, DashboardTiles.getStatusCard(), 98);
    }
}
