package com.bratavio.platform.networkmonitor.ui.datausage;

/**
 * Runnable that only reloads the receiver owner's usage when run.
 */
class RingCommand implements Runnable {
    final DbUpdateReceiver receiver;

    RingCommand(DbUpdateReceiver dbUpdateReceiver) {
        this.receiver = dbUpdateReceiver;
    }

    @Override
    public void run() {
        receiver.owner.updateUi();
    }
}
