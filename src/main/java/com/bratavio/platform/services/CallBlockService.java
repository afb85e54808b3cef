/*
 * Connects a call-blocking SDK to the app's service lifecycle and forwards the SDK's callbacks to
 * CallBlockManager. onStarted does a bare SDK initialize, and onStart initializes it again with
 * saved settings, registering this object as the callback listener. On Marshmallow or later,
 * onFinished subscribes to notifier 6; the event 93 that arrives there adds a dashboard card only
 * while isAvailable is false, then unsubscribes. onStop reverses the setup, onFailed restores
 * default settings and clears stored preferences, and onUpdate migrates legacy data when the first
 * argument is at most 19.
 */
package com.bratavio.platform.services;

import android.content.Intent;

import com.bratavio.java.AvailabilityChecker;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.callblock.CallBlockListener;
import com.bratavio.sdk.callblock.CallBlockerSdk;

import java.util.ArrayList;

public class CallBlockService
    implements TransactionListener, EventListener, AvailabilityChecker, Handler2, UpdateListener, CallBlockListener {

    @Override
    public void onStop() {
        LogHelper.log("CALL_BLOCKER", 3, "Service stop on ");
        // Resets the SDK first, then drops the notifier 6 subscription using the same arguments
        // onFinished registered it with. The spam SMS alarm is cancelled before the task is run
        // directly.
        CallBlockerSdk.reset();
        ApplicationManager.getInstance().removeNotifier(6, this, 0);
        CallBlockManager.cancelSpamSmsAlarm();
        CallBlockManager.runSpamSmsTask();
    }

    @Override
    public void onStart() {
        LogHelper.log("CALL_BLOCKER", 3, "Service start on start method");
        // Passing this as the listener is what routes the SDK's onCallBlocked, onCallRejected and
        // related callbacks into this class.
        CallBlockerSdk.initializeWithConfig(CallBlockManager.loadSettings(ApplicationManager.getAppContext()), this);
        CallBlockManager.processDeleteSpamCardIfPending();
        CallBlockManager.cancelBlockNumberSchedule();
    }

    @Override
    public int handle(int i, Object obj) {
        LogHelper.log("CALL_BLOCKER", 3, (new StringBuilder()).append("eventNotify CallBlock event constant is ").append(i).toString());
        switch(i) {
            case 93:
                LogHelper.log("CALL_BLOCKER", 3, "eventNotify CallBlock Add CARD ");
                // The card is added only when isAvailable is false, meaning Marshmallow or later
                // with at least one call-block permission denied. In that case the block-number
                // schedule is also processed.
                if (!isAvailable()) {
                    DashboardCardManager.getInstance().addCard(com.bratavio.platform.callblockui.ui.cards.BlockNumberCardFragment.class, 87);
                    CallBlockManager.processBlockNumberSchedule();
                }
                // Unsubscribes whether or not the card was added, so event 93 is acted on once per
                // subscription made in onFinished.
                ApplicationManager.getInstance().removeNotifier(6, this, 0);
                break;
            default:
                break;
        }
        // Every event gets 3, including ones that are ignored.
        return 3;
    }

    @Override
    public void onFinished() {
        LogHelper.log("CALL_BLOCKER", 3, "--------CB on First Run -----");
        // Below Marshmallow, isAvailable always returns true, so event 93 could never add the
        // card; subscribing there would have no effect.
        if (DeviceInfo.isMarshmallowOrLater()) {
            LogHelper.log("CALL_BLOCKER", 3, "----CB Marshmallow-------Add Notifier ");
            ApplicationManager.getInstance().addNotifier(6, this, 0);
        } else {
            LogHelper.log("CALL_BLOCKER", 3, "----CB NO Marshmallow------- ");
        }
    }

    @Override
    public void onStarted() {
        LogHelper.log("CALL_BLOCKER", 3, "--------callblock------- onInitialize");
        CallBlockerSdk.initialize(ApplicationManager.getAppContext());
    }

    @Override
    public void onFailed() {
        String s = ResourceUtils.getString(com.bratavio.platform.settings2.SettingsFiles.CALL_BLOCKER_SETTINGS_FILENAME);
        // Deinitializes only an SDK that is already initialized, so a failure before any start
        // does not touch it.
        if (CallBlockerSdk.isInitialized())
            CallBlockerSdk.deinitialize();
        LogHelper.log("CALL_BLOCKER", 1, "reset all blocked list....");
        // Both the call-blocker and blacklist settings files are restored from assets, then the
        // CallBlockSettings and UnblockCountries secure preferences are wiped.
        SettingsStore.restoreFromAssets(s);
        SettingsStore.restoreFromAssets(ResourceUtils.getString(com.bratavio.platform.settings2.SettingsFiles.BLACKLIST_SETTINGS_FILENAME));
        SecurePrefs.clear2(ApplicationManager.getAppContext(), "CallBlockSettings");
        SecurePrefs.clear2(ApplicationManager.getAppContext(), "UnblockCountries");
    }

    @Override
    public boolean isAvailable() {
        if (DeviceInfo.isMarshmallowOrLater()) {
            ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(), CallBlockUtil.getCallBlockPermissions());
            // A null list and an empty list both count as all permissions granted, so either one
            // falls through to true.
            if (deniedPermissions != null && !deniedPermissions.isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public void onUpdate(int i, int j) {
        // Only the first argument matters and j is ignored. For example, 19 triggers the copy and
        // 20 does nothing.
        if (i <= 19) {
            LogHelper.log("CALL_BLOCKER", 1, "onAppUpgrade : copy legacy data");
            copyLegacyData();
        }
    }

    public void copyLegacyData() {
        LogHelper.log("CALL_BLOCKER", 1, "CallBlockService : onAppUpgrade()");
        // The SDK is initialized before migrating. An exception in any step skips the steps after
        // it, including the table copies, and is logged rather than rethrown.
        try {
            LogHelper.log("CALL_BLOCKER", 1, "CallBlockService : onAppUpgrade() : copy settings");
            CallBlockerSdk.initialize(ApplicationManager.getAppContext());
            CallBlockManager.migrateCallSettingsToPrefs();
            CallBlockManager.migrateSmsSettingsToPrefs();
            CallBlockManager.migrateSeriesToDb();
            CallBlockManager.migrateBlackListToDb();
            CallBlockManager.migrateBlockKeywordsToDb();
            LogHelper.log("CALL_BLOCKER", 1, "CallBlockController : onAppUpgrade() : copy tables from old");
            DatabaseWrapper database = ApplicationManager.getInstance().getNetworkHelper();
            // The same DatabaseWrapper is passed for both tables, BlockedCalls and then
            // BlockedSms.
            CallBlockerSdk.log(database, "BlockedCalls");
            CallBlockerSdk.log(database, "BlockedSms");
        } catch (Exception exception) {
            LogHelper.logException("CALL_BLOCKER", 5, "CallBlockService : onAppUpgrade()", exception);
        }
    }

    @Override
    public void onCallBlocked(String s, int i) {
        // Both dialog flags are cleared before any notification or international handling runs.
        CallBlockManager.dialogSuppressed = false;
        CallBlockManager.dialogShowing = false;
        // Reason code 2 sends the number to international-call handling. Every other code shows
        // the generic blocked-call notification and does not use the number.
        if (2 == i)
            CallBlockManager.handleInternationalCall(s);
        else
            CallBlockManager.showCallBlockedNotification();
    }

    @Override
    public void onInternationalReason(String s, int i) {
        // Both arguments are ignored; only the notification is shown.
        CallBlockManager.showBlockedSmsNotification();
    }

    @Override
    public void onCallRejected(String s) {
        CallBlockManager.onCallRejected(s);
    }

    @Override
    public void onCountryChanged(int i, String s) {
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 3, "show Card as enabled");
        Intent intent = new Intent();
        // The broadcast goes out first, then the notification naming s, and finally international
        // call blocking is switched on. The int argument is not used.
        intent.setAction("com.bratavio.platform.ACTION_INTERNATIONAL_COUNTRY_CHANGE");
        ApplicationManager.getInstance().getContext().sendBroadcast(intent);
        CallBlockManager.showCountryChangeNotification(s);
        CallBlockManager.setInternationalCallBlockEnabled(true);
    }

    @Override
    public void onInternationalCall(String s) {
        CallBlockManager.onInternationalCallDetected(s);
    }

}
