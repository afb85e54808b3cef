package com.bratavio.platform.networkmonitor.ui.datausage;

/**
 * Runnable that only shows the receiver owner's new-SIM dialog when run.
 */
class RingCommand implements Runnable {
    final DbUpdateReceiver receiver;

    RingCommand(DbUpdateReceiver dbUpdateReceiver) {
        this.receiver = dbUpdateReceiver;
    }

    @Override
    public void run() {
        receiver.owner.showNewSimDialog();
    }
}
