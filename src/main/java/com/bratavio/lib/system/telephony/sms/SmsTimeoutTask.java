package com.bratavio.lib.system.telephony.sms;

/**
 * Runs when a send has not finished within its timeout: wakes the waiting sender (status 0 or 3).
 */
class SmsTimeoutTask implements Runnable {

    private final QhSmsManager manager;

    SmsTimeoutTask(QhSmsManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.interruptSending();
    }
}
