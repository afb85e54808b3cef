/*
 * Blocks on the owner's watchdog monitor until another thread notifies it. An interrupt prints the
 * stack trace and ends the run.
 */
package com.bratavio.platform.services;

class MonitorWaitThread extends Thread {
    final UninstallProtectionService owner;

    MonitorWaitThread(UninstallProtectionService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        super.run();
        try {
            synchronized (this.owner.watchdog) {
                this.owner.watchdog.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
