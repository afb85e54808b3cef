/*
 * Keeps uninstall protection in step with service lifecycle, settings updates and bus events.
 * onStart registers notifiers 6 and 9. In safe mode it deactivates the device admin; otherwise it
 * starts an UninstallMonitor when the build info allows activation. handle starts or stops that
 * monitor on event 65 and hands event 50 to the main thread, where handleMessage and
 * disableIfMatch may call updateAdminState(false). On API 16 to 18 only, updateAdminState and
 * onStop coordinate through the watchdog object's lock. onUpdate resets settings and moves old
 * preference keys for older versions.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.settings.backend.DeviceAdminManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings.backend.SettingsUtils;
import com.bratavio.platform.settings.backend.UninstallMonitor;
import com.bratavio.platform.settings.backend.UninstallProtectionHelper;
import com.bratavio.platform.settings.receivers.MainDeviceAdminReceiver;
import com.bratavio.platform.ui.ResultPayload;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ChangedComponents;

public class UninstallProtectionService implements
        Handler.Callback, TransactionListener, EventListener, Handler2, UpdateListener {

    /**
     * Created by startMonitor and released by stopMonitor; it is null before the first start and
     * after a stop.
     */
    private UninstallMonitor monitor;

    /**
     * A single object for the service's lifetime, started through startWatchdog. Its monitor is
     * the lock that updateAdminState and onStop synchronize on, and the one updateAdminState
     * notifies.
     */
    MonitorWaitThread watchdog = new MonitorWaitThread(this);
    /**
     * Written only under the watchdog lock in updateAdminState; it is true only when the admin was
     * cancelled and feature 23 is running.
     */
    private boolean threadReady = false;
    /**
     * Tracks whether this service is registered for notifier 17, so that updateAdminState
     * alternates between registering and removing it.
     */
    private boolean eventRegistered;

    /**
     * Does nothing when called on the main thread. An IllegalThreadStateException from start,
     * which Thread.start throws once a thread has already been started, is swallowed, so repeated
     * calls leave the running watchdog alone.
     */
    private void startWatchdog() {
        if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            try {
                watchdog.start();
            } catch (IllegalThreadStateException ignored) {
            }
        }
    }

    /**
     * Acts only when all three hold: the update names this package, its changed components include
     * MainDeviceAdminReceiver's class name, and the admin is no longer active.
     */
    private void disableIfMatch(ChangedComponents changedComponents) {
        // A match leads to updateAdminState(false). On API 16 to 18 that clears threadReady, wakes
        // watchdog waiters and removes notifier 17 if it was registered; on other versions it
        // changes nothing.
        if (changedComponents.getPackageName().equals(AppInfo.getPackageName()) &&
                StringUtils.equalsAny(MainDeviceAdminReceiver.class.getName(), changedComponents.getComponentNames()) &&
                !DeviceAdminManager.isAdminActive()) {
            updateAdminState(false);
        }

    }

    /**
     * Acts only on API 16 to 18 (Jelly Bean through Jelly Bean MR2); on any other version the call
     * changes nothing. Holding the watchdog lock is required for notifyAll, which otherwise throws
     * IllegalMonitorStateException.
     */
    public void updateAdminState(boolean adminCancelled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            synchronized (watchdog) {
                // Example: adminCancelled true while feature 23 is not running leaves threadReady
                // false.
                threadReady = adminCancelled && ApplicationManager.getInstance().isFeatureRunning(23);
                // Wakes every thread waiting on the watchdog object; this is legal only because
                // the surrounding block owns that lock.
                watchdog.notifyAll();
                // The first call with true sends addNotifier(17). Any later call while
                // eventRegistered is set, whatever the argument, sends removeNotifier(17) and
                // clears the flag.
                if (adminCancelled && !eventRegistered) {
                    ApplicationManager.getInstance().addNotifier(17, this, 0);
                    eventRegistered = true;
                } else if (eventRegistered) {
                    ApplicationManager.getInstance().removeNotifier(17, this, 0);
                    eventRegistered = false;
                }

            }
        }
    }

    /**
     * Restores general settings to their defaults, then subscribes to notifier 6.
     */
    @Override
    public void onFinished() {
        GeneralSettings.restoreDefaults();
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    /**
     * Unlike onFinished, this only subscribes to notifier 6 and leaves settings untouched.
     */
    @Override
    public void onStarted() {
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    /**
     * Clears general preferences and cancels notification 27000, the same id that onStop may
     * cancel.
     */
    @Override
    public void onFailed() {
        GeneralSettings.clearPreferences();
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                27000);
    }

    /**
     * Version-gated steps: updateVersion 2 runs both blocks, 10 runs only the reset and migration,
     * and 20 or higher runs neither.
     */
    @Override
    public void onUpdate(int updateVersion, int maxVersion) {
        if (updateVersion <= 3) {
            // The lock is enabled if any one of auto image capture, configured antitheft, intruder
            // capture or the vault is on, and disabled otherwise.
            SettingsUtils.setLockEnabled(GeneralSettings.isAutoImageCaptureEnabled() ||
                    AntitheftUtil.isAntitheftConfigured()
                    || DashboardTiles.isCaptureIntruderEnabled() || VaultCardHelper.isVaultEnabled());
        }

        if (updateVersion <= 19) {
            GeneralSettings.resetSettings();
            migratePreferences();
        }
    }

    /**
     * Moves four keys from the Mobsec store to PrefGeneralSettings, each with its own type. Each
     * value is copied and then removed from Mobsec, so a second run finds nothing to move and
     * leaves the new values intact. Keys absent from Mobsec are skipped and nothing is written for
     * them.
     */
    private static void migratePreferences() {
        Context context = ApplicationManager.getAppContext();

        if (SecurePrefs.contains(context, "Mobsec", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN")) {
            SecurePrefs.putBoolean(context, "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN",
                    SecurePrefs.getBoolean(context, "Mobsec", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN"));
            SecurePrefs.remove(context, "Mobsec", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN");
        }

        if (SecurePrefs.contains(context, "Mobsec", "PREF_IS_SHARE_LOGS_OPTION_ENABLED")) {
            SecurePrefs.putBoolean(context, "PrefGeneralSettings", "PREF_IS_SHARE_LOGS_OPTION_ENABLED",
                    SecurePrefs.getBoolean(context, "Mobsec", "PREF_IS_SHARE_LOGS_OPTION_ENABLED"));
            SecurePrefs.remove(context, "Mobsec", "PREF_IS_SHARE_LOGS_OPTION_ENABLED");
        }

        if (SecurePrefs.contains(context, "Mobsec", "oneTimePassword")) {
            SecurePrefs.putString(context, "PrefGeneralSettings", "oneTimePassword",
                    SecurePrefs.getString(context, "Mobsec", "oneTimePassword", ""));
            SecurePrefs.remove(context, "Mobsec", "oneTimePassword");
        }

        if (SecurePrefs.contains(context, "Mobsec", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME")) {
            SecurePrefs.putLong(context, "PrefGeneralSettings", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME",
                    SecurePrefs.getLong(context, "Mobsec", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME", 0L));
            SecurePrefs.remove(context, "Mobsec", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME");
        }

    }

    /**
     * Notifiers 6 and 9 are registered before the mode check, so both are in place whether or not
     * the monitor starts.
     */
    @Override
    public void onStart() {
        ApplicationManager.getInstance().addNotifier(6, this, 0);
        ApplicationManager.getInstance().addNotifier(9, this, 0);
        // In safe mode the device admin is deactivated and no monitor is started.
        if (ApplicationManager.getInstance().getContext().getPackageManager().isSafeMode()) {
            LogHelper.log("SETTINGS", 1, "Safe Mode is On disable Device Admin");
            DeviceAdminManager.deactivateAdmin();
        } else if (ApplicationManager.getInstance().getBuildInfo().canActivate()) {
            startMonitor();
        }
    }

    @Override
    public void onStop() {
        GeneralSettings.setUninstallProtectionEnabled(false);
        // Disabling the admin receiver and starting the watchdog share the lock with
        // updateAdminState, so neither interleaves with a threadReady change.
        synchronized (watchdog) {
            DeviceAdminManager.disableAdminReceiver();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                startWatchdog();
            }
        }
        ResultPayload payload = new ResultPayload(8);
        ApplicationManager.getInstance().notifyEvent(10, payload, 56);
        // Notifier 6 is removed only once the card has been shown; otherwise it stays registered
        // after stop. Notifier 9 is always removed.
        if (SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", false)) {
            ApplicationManager.getInstance().removeNotifier(6, this, 0);
        }
        ApplicationManager.getInstance().removeNotifier(9, this, 0);
        EventSource source = ApplicationManager.getInstance().getBuildInfo();
        // The null check means missing build info skips the cancellation, where onStart would call
        // canActivate on it directly.
        if (source != null && !source.canActivate()) {
            NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                    27000);
        }
    }

    /**
     * Creates a new UninstallMonitor and calls setup on it; stopMonitor later destroys it.
     */
    private void startMonitor() {
        monitor = new UninstallMonitor();
        monitor.setup();
    }

    /**
     * The null check, together with clearing the field, makes a repeated call or a call with no
     * monitor a no-op.
     */
    private void stopMonitor() {
        if (monitor != null) {
            monitor.destroy();
            monitor = null;
        }
    }

    /**
     * Events 50 and 65 return 2. Any other event, 93 included after its own work, reaches default
     * and returns 3.
     */
    @Override
    public int handle(int event, Object data) {


        LogHelper.log("SETTINGS", 1, "UninstallProtectionService::eventNotify(). qhEvent: " + event);
        int iRet = 2;

        switch (event) {
            case 50:
                // Hands the data to the main thread. handleMessage casts it to ChangedComponents, so
                // event 50 data must be that type.
                Handler msgHandler = new Handler(Looper.getMainLooper(), this);
                msgHandler.sendMessage(msgHandler.obtainMessage(event, data));
                break;

            case 65:
                // data is an EventSource compared with the current build info. Example: data false
                // and current true starts the monitor; data true and current false stops it; equal
                // values do nothing.
                EventSource eventSource = (EventSource) data;
                EventSource currentBI = ApplicationManager.getInstance().getBuildInfo();


                if (!eventSource.canActivate() && currentBI.canActivate()) {
                    startMonitor();
                } else if (eventSource.canActivate() && !currentBI.canActivate()) {
                    stopMonitor();
                }
                break;

            case 93:
                // With protection off, this logs the card flag and schedules the promo card alarm;
                // with protection on it does neither.
                if (!GeneralSettings.isUninstallProtectionEnabled()) {
                    LogHelper.log("SETTINGS", 1, "UninstallProtectionService::eventNotify(). PreferenceUtils.getBoolean(PreferenceUtils.PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN, false): " + SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", false));
                    UninstallProtectionHelper.registerPromoCardAlarm();
                }
            default:
                iRet = 3;
                break;
        }

        return iRet;
    }

    /**
     * Runs on the main thread for messages posted by handle on event 50, and always reports the
     * message as handled.
     */
    @Override
    public boolean handleMessage(Message message) {
        disableIfMatch((ChangedComponents) message.obj);
        return true;
    }

}
