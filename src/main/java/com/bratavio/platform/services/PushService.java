package com.bratavio.platform.services;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.rdm.push.PushCommunicationManager;

/**
 * Feature module 15 (PUSH_SERVICE). Starting it works through the push requests kept in the push
 * database (ServiceStartThread), off the caller's thread. ConfigSyncThread finds it by its index
 * to tell whether push handling is present.
 */
public class PushService implements TransactionListener, EventListener {

    /** Takes the web console's pushed commands (event 37 on the push channel 32) while the module runs. */
    private PushCommunicationManager commands;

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
        if (commands == null) {
            commands = new PushCommunicationManager();
        }
        ApplicationManager.getInstance().addNotifier(32, commands, 1000);
        new ServiceStartThread(this).start();
    }

    @Override
    public void onStop() {
        LogHelper.log("PUSH NOTIFICATION", 1, "PushService: stop");
        if (commands != null) {
            ApplicationManager.getInstance().removeNotifier(32, commands, 1000);
        }
    }
}
