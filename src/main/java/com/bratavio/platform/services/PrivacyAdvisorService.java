/*
 * Connects the privacy advisor module to the application lifecycle. On initialization it sets up
 * the advisor and reschedules any saved alarm. Start hands this object to the advisor as its
 * result callback, and each non-null result is processed on a new thread. First run subscribes to
 * notifier 6 so that event 93 registers the algorithm alarm and then unsubscribes. Failure tears
 * the advisor down and clears its two preference stores.
 */
package com.bratavio.platform.services;

import android.content.Context;

import com.bratavio.java.event.EventListener;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.UpdateListener;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.privacyadvisor.core.PrivacyAdvisorController;
import com.bratavio.sdk.privacy.PrivacyAdvisor;
import com.bratavio.sdk.privacy.ResultCallback;

/**
 * Lifecycle and event handling of the privacy advisor module.
 *
 */
public class PrivacyAdvisorService implements EventListener, Handler2, UpdateListener, TransactionListener, ResultCallback {

    public PrivacyAdvisorService () {
    }

    @Override
    public void onFinished()
    {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService: onFirstRun()");
        // Subscribes this handler until handle sees event 93 and removes it again.
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    public void onStarted()
    {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService: onInitialize()");
        PrivacyAdvisor.initialize(ApplicationManager.getAppContext());
        checkPendingAlarm();
    }

    @Override
    public void onFailed()
    {
        Context ctx = ApplicationManager.getAppContext();
        PrivacyAdvisor.destroy();
        SecurePrefs.clear2(ctx, "PREF_INSTALLED_APPS");
        SecurePrefs.clear2(ctx, "PREF_PRIVACY_ADVISOR");
    }

    @Override
    public void onStart() {
        LogHelper.log("PRIVACY ADVISOR", 1, "PAService: start()");
        // Passes this object as the ResultCallback, so scan results arrive at onResult.
        PrivacyAdvisor.start(this);
    }

    @Override
    public void onStop() {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService: stop()");
        PrivacyAdvisor.stop();
        // Stopping unregisters the controller's alarm as well as stopping the advisor.
        PrivacyAdvisorController.unregisterAlarm();
    }

    @Override
    public void onUpdate(int oldversion, int newversion) {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService -> onUpgrade()");
        PrivacyAdvisorController.handleAppUpgrade();
    }

    @Override
    public int handle(int id, Object extra)
    {
        switch (id) {
            case 93:
                LogHelper.log("PRIVACY ADVISOR", 1, "PAService: event received: LicenceOneTime");
                PrivacyAdvisorController.registerAlgorithmAlarm();
                // Removing the notifier inside the handler makes this a one-shot reaction, and
                // later event 93 deliveries are not received. Every id, handled or not, returns 2.
                ApplicationManager.getInstance().removeNotifier(6, this, 0);
                break;
            default:
        }
        return 2;
    }

    private void checkPendingAlarm()
    {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService: check pending alarm)");
        // A stored end time of 0, the default when the key is absent, means no alarm is pending
        // and nothing is scheduled; any positive time is handed back to the controller.
        long triggertime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "PREF_PRIVACY_ADVISOR", "KEY_PA_END_TIME", 0L);
        if (triggertime > 0)
        {
            LogHelper.log("PRIVACY ADVISOR", 1, "PAService: Register alarm again for trigger time:"+triggertime);
            PrivacyAdvisorController.scheduleAlarm(triggertime);
        }
    }

    @Override
    public void onResult(Object result)
    {
        LogHelper.log("PRIVACY ADVISOR", 3, "PAService: onScanComplete()");
        if (result == null)
        {
            LogHelper.log("PRIVACY ADVISOR", 1, "PAService: onScanComplete() extra is null!");
            return;
        }
        // Each result gets its own fresh thread, so onResult returns without waiting for the
        // processing.
        new Thread(new ScanCompleteRunnable(this, result)).start();
    }
}
