package com.bratavio.platform.license.services;

import com.bratavio.platform.ApplicationManager;

/**
 * Ends a phone verification run: takes the StartEvents listener off the incoming-SMS event (22)
 * it was put on by scheduleRetry. Runs on its own thread because it is started from inside the
 * SMS event handler.
 */
class FailureHandlerTask implements Runnable {
    final StartEvents owner;

    FailureHandlerTask(final StartEvents owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ApplicationManager.getInstance().removeNotifier(22, owner, 5000);
    }
}
