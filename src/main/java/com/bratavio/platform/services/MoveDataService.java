/*
 * Drives the move-data feature from app lifecycle calls and bus events. onStarted subscribes to
 * notifier 6, and handle reacts to event codes. Code 15 subscribes to notifier 40 only when
 * removable storage is present, codes 16 and 34 drop that subscription, and codes 65, 93 and 94
 * trigger checks or scheduling in MoveDataManager. onStop removes notifiers 30 and 40 and resets
 * the app finder, and onFailed wipes the MoveData preferences.
 */
package com.bratavio.platform.services;

import android.os.Build;

import com.bratavio.java.AvailabilityChecker;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.movetosdcard.backend.MoveAppsFinder;
import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

public class MoveDataService
    implements TransactionListener, EventListener, AvailabilityChecker, Handler2 {

    @Override
    public void onStop() {
        // Both removals use priority 650, the same value code 15 passes when it adds notifier 40.
        ApplicationManager.getInstance().removeNotifier(30, this, 650);
        ApplicationManager.getInstance().removeNotifier(40, this, 650);
        MoveAppsFinder.getInstance().reset();
    }

    @Override
    public void onStart() {
        LogHelper.log("CAT_MOVE_DATA", 1, "MoveDataService : start");
        MoveDataManager.startMoveData(this);
    }

    @Override
    public int handle(int i, Object obj) {
        switch (i) {
            case 15:
                // Without removable storage, no subscription to notifier 40 is made, so codes 16
                // and 34 then have nothing to remove.
                if (DeviceInfo.hasRemovableStorage(ApplicationManager.getAppContext()))
                    ApplicationManager.getInstance().addNotifier(40, this, 650);
                break;
            case 16:
                ApplicationManager.getInstance().removeNotifier(40, this, 650);
                break;
            case 34:
                ApplicationManager.getInstance().removeNotifier(40, this, 650);
                break;
            case 65:
                LogHelper.log("CAT_MOVE_DATA", 1, "LICENSE_INFO_MODIFIED");
                // When feature 39 is unsupported, the code breaks early and the threshold check is
                // skipped.
                if (!ApplicationManager.getInstance().isFeatureSupported(39)) {
                    LogHelper.log("CAT_MOVE_DATA", 1, "Service is not started");
                    break;
                }
                MoveDataManager.checkStorageThresholds();
                break;
            case 93:
                // The promo card is scheduled only on Marshmallow or later and only while
                // getStatus reports false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isAvailable())
                    MoveDataManager.schedulePromoCard();
                break;
            case 94:
                MoveDataManager.checkPhotoPercent();
                break;
        }
        // Returns 2 for every code, including ones with no case.
        return 2;
    }

    @Override
    public boolean isAvailable() {
        return MoveDataManager.getStatus();
    }

    @Override
    public void onFinished() {
    }

    @Override
    public void onStarted() {
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    public void onFailed() {
        SecurePrefs.clear2(ApplicationManager.getAppContext(), "MoveData");
    }

}
