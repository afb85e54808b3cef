/*
 * Connects the antitheft feature to the application lifecycle and event bus. onStarted and
 * onFailed pair up around notifier code 22, and onStart and onStop around codes 1, 41 and 35.
 * handle routes incoming event codes to a fresh AntitheftController on each call. The class keeps
 * no fields: shared state lives in singletons (AntitheftSettings, ATQueue, TrustedSimList,
 * AlternateContacts) and the "Mobsec" secure preferences. Notifier 18 is added only on a first
 * start and is removed once event 83 passes its permission check.
 */
package com.bratavio.platform.services;

import com.bratavio.java.AvailabilityChecker;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.apps.util.SystemSettingsHelper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.Prefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.antitheft.AntitheftConfig;
import com.bratavio.platform.antitheft.backend.AntiTheftMediaManager;
import com.bratavio.platform.antitheft.backend.AntitheftController;
import com.bratavio.platform.antitheft.backend.AntitheftHelper;
import com.bratavio.platform.antitheft.backend.DialCallTask;
import com.bratavio.platform.antitheft.backend.atqueue.ATQueue;
import com.bratavio.platform.antitheft.backend.atqueue.AlternateContacts;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.backend.atqueue.TrustedSimList;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;

public class AntitheftService implements TransactionListener,
        EventListener, AvailabilityChecker,
        Handler2, UpdateListener {
    /**
     * Undoes the registrations made in onStart. Keep the codes and delays (1/1000, 41/0) matched to
     * the addNotifier calls there.
     */
    @Override
    public void onStop() {
        try {
            ApplicationManager.getInstance().removeNotifier(1,
                    this, 1000);
            ApplicationManager.getInstance().removeNotifier(41, this,
                    0);
            unregisterCallListener();
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 9000);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 5001);
            NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 10000);
        } catch (Exception e) {
            LogHelper.logException("AT", 5, "Antitheft.stop", e);
        }
    }

    @Override
    public void onStart() {
        // A new controller is built on each call here and in handle, so nothing carries over
        // between calls through this class.
        AntitheftController antitheftController = new AntitheftController();

        // These two checks and handleAppRestart run before the feature check, so they happen even
        // when feature 3 is unsupported.
        AntitheftHelper.checkPendingAlarmEvents();
        AntitheftHelper.checkForAlreadyAddedCards();

        antitheftController.handleAppRestart();
        LogHelper.log("AT", 3, "Antitheft service start");
        try {
            // Notifiers are registered only when feature 3 is supported; otherwise the method just
            // logs. An exception anywhere below is logged at level 5, and any registrations made
            // before it stay in place.
            if (ApplicationManager.getInstance().isFeatureSupported(3)) {
                ApplicationManager applicationManager = ApplicationManager.getInstance();
                AntitheftSettings antitheftSettings = AntitheftSettings.getInstance();

                // Code 1 is registered only while airplane blocking is enabled, with the same code
                // and delay that scheduleCheck uses.
                if (AntitheftSettings.getInstance().isAirplaneBlockEnabled()) {
                    applicationManager.addNotifier(1, this,
                            1000);
                }

                applicationManager.addNotifier(41,
                        this, 0);
                registerCallListener();

                antitheftController.checkAllAntitheftServices2();

                LogHelper.log("AT", 3, "Adding current SIM(s) to trusted SIM's list because of reactivation. IsFirstStart = " + antitheftSettings.isFirstStart());

                // Trace: on a first start the trusted SIMs are logged, the flag is cleared so
                // later starts take the else branch, and notifier 18 is added. On a later start
                // with airplane mode on and PREF_IS_APP_KILL true, the method only logs; with that
                // flag false it runs onAirplaneModeChanged; with airplane mode off it starts the
                // SIM change detector.
                if (antitheftSettings.isFirstStart()) {
                    antitheftController.logTrustedSim();
                    antitheftSettings.setFirstStart(false);

                    applicationManager.addNotifier(18,
                            this, 0);
                } else {
                    if (SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext())) {
                        if (Prefs.SecurePrefs.getBoolean3(ApplicationManager.getAppContext(),
                                "Mobsec", "PREF_IS_APP_KILL", false)) {
                            LogHelper.log("AT", 3, "Application Killed Airplane mode is ON");
                        } else {
                            antitheftController.onAirplaneModeChanged();
                        }
                    } else {
                        antitheftController.startSimChangeDetector();
                    }
                }
            } else {
                LogHelper.log("AT", 3, "Antitheft service did not start as AntiTheft is disabled.");
            }
        } catch (Exception e) {
            LogHelper.logException("AT", 5, "Antitheft.start", e);
        }
    }

    @Override
    public int handle(int event, Object data) {
        AntitheftController antitheftController = new AntitheftController();
        // 2 is returned for any code not routed to a controller method, which covers 83, 93, 95
        // and unknown codes.
        int eventResult = 2;

        switch (event) {
            case 1:
                eventResult = antitheftController.onIncomingSms(data);
                break;
            case 3:
                eventResult = antitheftController.onIncomingCall(data);
                break;
            case 6:
                eventResult = antitheftController.onCallEnded(data);
                break;
            case 21:
                eventResult = antitheftController.onAirplaneModeChanged();
                break;
            case 83:
                // The permission test applies only on Marshmallow or later, so on older versions
                // the else branch always runs. A denial leaves notifier 18 registered.
                if ((DeviceInfo.isMarshmallowOrLater() && !PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions()))) {
                    LogHelper.log("AT", 3, "AntitheftService : EventNotify : Permission Denied");
                } else {
                    ApplicationManager.getInstance().removeNotifier(18, this, 0);
                    // Blocking needs airplane mode on now and the airplane block setting enabled;
                    // if either is false, the only effect is that notifier 18 has been removed.
                    if (SystemSettingsHelper.isAirplaneModeOn(ApplicationManager.getAppContext())) {
                        if (AntitheftSettings.getInstance().isAirplaneBlockEnabled()) {
                            antitheftController.blockForAirplaneMode();
                        }
                    }
                }
                break;
            case 93:
                LogHelper.log("AT", 3, "After Registration event received.Execute AT algorithm");
                ApplicationManager.getInstance().removeNotifier(6, this,
                        0);
                break;
            case 95:
                LogHelper.log("AT", 3, "After app event received.Execute AT algorithm");
                // The flag is written before processPhoneTrackerCard runs, so it stays set even if
                // processing throws.
                Prefs.SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec",
                        "PREF_PT_CARD_ADDED", true);
                new AntitheftController().processPhoneTrackerCard();
                break;
            default:
                break;
        }

        return eventResult;
    }

    @Override
    public void onFailed() {

        LogHelper.log("AT", 3, "Antitheft onDeinitialize");

        ApplicationManager.getInstance().removeNotifier(22, this,
                1000);
        // Teardown clears settings, media folders, alternate contacts and trusted SIMs in this
        // order, with no exception handling around the steps.
        AntitheftSettings.getInstance().resetSettings();
        AntiTheftMediaManager.deleteAllAppFolders();
        AlternateContacts.getInstance().resetContacts();
        TrustedSimList.getInstance().resetTrustedSims();

        if (AntitheftSettings.getInstance().isPhoneBlocked())
            AntiTheftDeviceBlocker.getInstance().onStop();
    }

    @Override
    public void onUpdate(int currentVersion, int pendingVersion) {
        // Passes both version numbers unchanged to the static upgrade handler.
        AntitheftController.onAppUpgrade(currentVersion, pendingVersion);
    }

    @Override
    public void onFinished() {
        LogHelper.log("AT", 3, "AT service onFirstRun ");
    }

    @Override
    public void onStarted() {
        LogHelper.log("AT", 3, "Antitheft onInitialize");

        AntitheftSettings antitheftSettings = AntitheftSettings.getInstance();
        ApplicationManager.getInstance().addNotifier(22,
                this, 1000);

        // Reads as false when the key has never been written.
        Boolean rebootFlag = Prefs.SecurePrefs.getBoolean3(ApplicationManager.getAppContext(),
                "Mobsec", "KEY_ADMIN_TOOL_BLOCK", false);

        // The blocker restarts only when all three conditions hold: the phone is marked blocked,
        // the admin-tool block flag is set, and feature 3 is unsupported. Example: blocked and
        // flagged but with feature 3 supported takes the else branch and only logs.
        if (antitheftSettings.isPhoneBlocked() && rebootFlag && !ApplicationManager.getInstance().isFeatureSupported(3)) {
            // The preference key is used exactly as spelled, so any reader of this flag must match
            // it character for character.
            Prefs.SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec",
                    "PREF_BLOCK_SCREEN_AFTER_REBBOT", true);
            AntiTheftDeviceBlocker.getInstance().submitEvent(null, null);
            LogHelper.log("AT", 3, "Antitheft -> onInitialize() -> admintool block -> Starting AtDeviceBlocker.start()");
        } else {
            LogHelper.log("AT", 3, "Antitheft -> onInitialize() -> admintool block -> Phone was not blocked earlier. Ignoring.");
        }

        // Default alternate-contact handling applies only when the service is neither enabled nor
        // configured; two separate controllers serve the two calls.
        if (!new AntitheftController().isServiceEnabled() &&
                !AntitheftController.isAntitheftConfigured()) {
            new AntitheftController().handleEmptyAlternateContacts(AntitheftConfig.defaultState);
        }
    }

    public void registerCallListener() {
        // Code 35 is registered when auto-answer, the static callDialed flag or password reset is
        // enabled. Both branches make the same call, and when none of the three holds, nothing is
        // registered.
        if (ATQueue.getInstance().isAutoAnswerEnabled() || DialCallTask.callDialed) {
            LogHelper.log("AT", 3, "addCallListener");
            ApplicationManager.getInstance().addNotifier(35, this,
                    1000);
        } else if (AntitheftSettings.getInstance()
                .isResetAtPasswordEnabled()) {
            ApplicationManager.getInstance().addNotifier(35, this,
                    1000);
        }
    }

    public void unregisterCallListener() {
        // Removal is unconditional, unlike registration.
        LogHelper.log("AT", 3, "removeCallListener");
        ApplicationManager.getInstance().removeNotifier(35,
                this, 1000);
    }

    public void scheduleCheck() {
        // Uses code 1 and delay 1000, the same pair as onStart's airplane-block registration and
        // onStop's removal, so these calls must stay matched.
        ApplicationManager.getInstance().addNotifier(1, this,
                1000);
    }

    public void cancelCheck() {
        ApplicationManager.getInstance().removeNotifier(1, this,
                1000);
    }

    @Override
    public boolean isAvailable() {
        // Unlike handle's case 83, this test ignores the OS version: the service counts as
        // available only when every required permission is granted.
        boolean isPermissionGranted = PermissionUtil.hasAllPermissions(AntitheftHelper.getRequiredPermissions());
        LogHelper.log("AT", 1, "AntitheftService : arePermissionGranted :isGranted :" + isPermissionGranted);
        return isPermissionGranted;
    }
}
