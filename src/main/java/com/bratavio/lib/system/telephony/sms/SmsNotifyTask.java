package com.bratavio.lib.system.telephony.sms;

/**
 * Runs 10 s after a part reported a generic failure without a delivery report arriving: stops
 * waiting for the report and wakes the sender, which then reports the failure (status 8).
 */
class SmsNotifyTask implements Runnable {

    private final QhSmsManager manager;

    SmsNotifyTask(QhSmsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        synchronized (manager.lock) {
            if (manager.waitingForDelivery) {
                manager.waitingForDelivery = false;
                manager.lock.notify();
            }
        }
    }
}
