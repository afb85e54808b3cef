/*
 * Connects broadcast messages to cloud messaging and the event bus. onStart registers with FCM
 * using this object as the listener, initializes BroadcastMessages and subscribes to notifier 21.
 * onStop removes only that subscription. handle starts BroadcastTask on a new thread for flag 28.
 * onUpdate re-initializes the message store before any migration. onTokenChanged forwards the
 * map's "payload" entry to the notification helper, while the other callbacks only log.
 */
package com.bratavio.platform.services;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.broadcast.backend.download.BroadcastBackendUtils;
import com.bratavio.sdk.broadcastmessage.BroadcastMessages;
import com.bratavio.sdk.cloudmessage.FcmListener;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;

import java.util.Map;

public class BroadcastMessageService implements TransactionListener, EventListener, Handler2, UpdateListener,
        FcmListener {
    @Override
    public void onStart() {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: start");
        FcmRegistrationFacade.registerFcm(ApplicationManager.getAppContext(), this);
        BroadcastMessages.initialize(ApplicationManager.getAppContext());
        ApplicationManager.getInstance().addNotifier(21, this, 0);

    }


    @Override
    public void onStop() {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: stop");
        ApplicationManager.getInstance().removeNotifier(21, this, 0);
    }

    @Override
    public void onFinished() {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: onFirstRun");
    }

    @Override
    public void onStarted() {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: onInitialize");
    }

    @Override
    public void onFailed() {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: onDeinitialize");
    }

    @Override
    public int handle(int flag, Object obj) {
        switch (flag) {

            case 28:
                // Each flag 28 creates a new thread, so repeated events can run several tasks at
                // the same time.
                new Thread(new BroadcastTask(this)).start();
                break;
            default:
                break;
        }
        return 2;
    }


    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log("BROADCAST_MESSAGE", 3, "BroadcastMessageDbHelper :onAppUpgrade ");
        BroadcastMessages.initialize(ApplicationManager.getAppContext());


        // For example, upgrading from version 13 runs this branch, but upgrading from 14 skips it.
        if (oldVersion <= 13) {
            LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageDbHelper :onAppUpgrade:Copying old data from master database ");
            try {
                BroadcastMessages.registerCallback(ApplicationManager.getAppContext(),
                        ApplicationManager.getInstance().getNetworkHelper());
            } catch (Exception e) {
                // The exception is logged at level 5 and not rethrown, so the reset below still
                // runs.
                LogHelper.logException("BROADCAST_MESSAGE", 5, "BroadcastMessageDbHelper :onAppUpgrade :Error copying old data from master database", e);
            }
        }

        // Reset runs on every upgrade whatever the old version, always after initialize.
        BroadcastMessages.reset(ApplicationManager.getAppContext());
    }

    @Override
    public void onRegistrationIdChanged(String oldToken, int ResultState, String
            description) {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: on reg completed " + oldToken);
    }

    @Override
    public void onTokenChanged(Map<String, String> data) {
        LogHelper.log("BROADCAST_MESSAGE", 1, "BroadcastMessageService: on token received" + data);
        // Only the "payload" key is read. If it is absent, the map returns null and that null is
        // passed on unchanged.
        BroadcastBackendUtils.showNotification(data.get("payload"));
    }
}
