/*
 * Reacts to contact data changes by cleaning the black list through CallBlockList. When the SDK is
 * not initialized, it unregisters its owning CallObserver instead and does no cleanup.
 */
package com.bratavio.sdk.callblock.contacts;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.CallBlockList;

class ContactChangeObserver extends ContentObserver {

    final CallObserver monitor;

    public ContactChangeObserver(CallObserver observer) {
        // The main-looper Handler makes onChange, and so cleanBlackList, run on the main thread.
        super(new Handler(Looper.getMainLooper()));
        monitor = observer;
    }

    /**
     * Cleans up the black list when contacts change; stops the monitor if the SDK is not initialized.
     */
    @Override
    public void onChange(boolean selfChange) {
        boolean bInitialized = CallBlockerSdk.isInitialized();
        if (!bInitialized) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Contact clean up service is not initialized...");
            // stop unregisters this observer, so no further changes arrive until start is called
            // again.
            monitor.stop();
            return;
        }
        CallBlockList.cleanBlackList();
    }
}
