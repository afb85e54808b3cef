package com.bratavio.platform.networkmonitor.ui.datausage;

/**
 * Holds a strong reference to the owner and refreshes its action bar.
 */
class TrackerRefreshRunnable implements Runnable {
    final DataUsageFragment owner;

    TrackerRefreshRunnable(DataUsageFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshActionBar();
    }
}
