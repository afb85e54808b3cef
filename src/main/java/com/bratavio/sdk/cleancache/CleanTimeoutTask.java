package com.bratavio.sdk.cleancache;

import java.util.TimerTask;

/**
 * Marks a clean finished when the system never signals the end of freeStorageAndNotify.
 */
class CleanTimeoutTask extends TimerTask {

    final CleanCacheController controller;

    CleanTimeoutTask(final CleanCacheController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.markCleanFinished();
    }
}
