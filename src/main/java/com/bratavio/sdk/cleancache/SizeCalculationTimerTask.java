package com.bratavio.sdk.cleancache;

import java.util.TimerTask;

/**
 * Ends a size calculation that did not hear from every app in time with the sizes summed so far.
 */
class SizeCalculationTimerTask extends TimerTask {

    final CleanCacheController controller;

    SizeCalculationTimerTask(final CleanCacheController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.logCacheSizes();
        controller.notifyCacheSizeCalculated();
    }
}
