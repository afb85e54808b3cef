package com.bratavio.platform.networkmonitor.ui.datausage;

/**
 * Holds a strong reference to the owner and refreshes its state.
 */
class TrackerRefreshRunnable implements Runnable {
    final SetDataPlanCard owner;

    TrackerRefreshRunnable(SetDataPlanCard owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshState();
    }
}
