/*
 * Runs the push database check of PushHandlingRequestStatusHelper on its own thread, keeping a
 * reference to the PushService that created it.
 */
package com.bratavio.platform.services;

import com.bratavio.java.deviceapi.PushHandlingRequestStatusHelper;

class ServiceStartThread extends Thread {
    final PushService owner;

    ServiceStartThread(PushService pushService) {
        super();
        owner = pushService;
    }

    @Override
    public void run() {
        PushHandlingRequestStatusHelper.getInstance().checkPushDB();
    }
}
