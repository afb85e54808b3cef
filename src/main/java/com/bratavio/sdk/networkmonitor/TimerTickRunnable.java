package com.bratavio.sdk.networkmonitor;

class TimerTickRunnable implements Runnable {

    final CustomTimer timer;

    TimerTickRunnable(CustomTimer runtimeController) {
        this.timer = runtimeController;
    }

    /**
     * Timer callback; once the controller is initialized, the date change is handled.
     */
    @Override
    public void run() {

        // Nothing is queued, so a tick that arrives before initialization is lost rather than
        // replayed later.
        if (NetworkMonitorController.getInstance().isInitialized()) {
            NetworkMonitorController.getInstance().handleManualDateChange();
        }
    }
}
