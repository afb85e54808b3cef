/*
 * Starts and stops the photo content and external storage observers along with the service
 * lifecycle. While they run, it registers for code 40 with value 650. Nothing happens unless
 * feature 32 is supported. On code 32, handle builds a storage card and posts it through
 * notifyEvent with code 39 and value 98.
 */
package com.bratavio.platform.services;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.storage.backend.Observers.ExternalStorageObserver;
import com.bratavio.platform.storage.backend.Observers.PhotoContentObserver;
import com.bratavio.platform.alerts.StorageCardHelper;

public class StorageService implements TransactionListener, EventListener, Handler2 {

    @Override
    public void onFinished() {

    }

    @Override
    public void onFailed() {

    }

    /**
     * Executes when service is initialized.
     */
    @Override
    public void onStarted() {

    }

    @Override
    public void onStart() {
        LogHelper.log("GENERAL", 1, "StorageService : started observers");
        // start monitoring based on user settings
        setObserversEnabled(true);
    }

    @Override
    public void onStop() {
        LogHelper.log("GENERAL", 1, "StorageService : stopping observers");
        // stop observers if working
        setObserversEnabled(false);
    }

    @Override
    public int handle(int eventCode, Object data) {
        switch (eventCode) {
            case 32:
                // The card is created fresh on each code 32 event and passed as the event data.
                ApplicationManager.getInstance().notifyEvent(39, StorageCardHelper.createStorageCard(), 98);
                break;
        }
        // Returns 2 for every code, including codes that match no case.
        return 2;
    }

    /**
     * Start and stop send the same code 40 and value 650, through addNotifier and removeNotifier
     * respectively. Change both together.
     */
    public void setObserversEnabled(boolean enable) {
        // If feature 32 is unsupported, both enabling and disabling do nothing, so observers and
        // the registration are left as they are.
        if (ApplicationManager.getInstance().isFeatureSupported(32)) {
            if (enable) {
                PhotoContentObserver.schedule();
                ExternalStorageObserver.start();
                ApplicationManager.getInstance().addNotifier(40, this, 650);
            } else {
                PhotoContentObserver.unschedule();
                ExternalStorageObserver.stop();
                ApplicationManager.getInstance().removeNotifier(40, this, 650);
            }
        }
    }

}
