package com.bratavio.platform.services;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;

/**
 * Feature module 15 (PUSH_SERVICE). Starting it works through the push requests kept in the push
 * database (ServiceStartThread), off the caller's thread. ConfigSyncThread finds it by its index
 * to tell whether push handling is present.
 */
public class PushService implements TransactionListener, EventListener {

    @Override
    public void onFinished() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFailed() {
    }

    @Override
    public void onStart() {
        LogHelper.log("PUSH NOTIFICATION", 1, "PushService: start");
        new ServiceStartThread(this).start();
    }

    @Override
    public void onStop() {
        LogHelper.log("PUSH NOTIFICATION", 1, "PushService: stop");
    }
}
