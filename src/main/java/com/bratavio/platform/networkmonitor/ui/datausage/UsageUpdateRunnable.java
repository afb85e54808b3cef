package com.bratavio.platform.networkmonitor.ui.datausage;

/**
 * Runnable that only reloads the receiver owner's usage when run.
 */
class UsageUpdateRunnable implements Runnable {
    final DbUpdateReceiver receiver;

    UsageUpdateRunnable(DbUpdateReceiver dbUpdateReceiver) {
        this.receiver = dbUpdateReceiver;
    }

    @Override
    public void run() {
        receiver.owner.updateUi();
    }
}
