package com.bratavio.platform.services;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.permissionmanager.sync.PermissionController;
import com.bratavio.platform.permissionmanager.receiver.DataSaverReceiver;
import com.bratavio.platform.alerts.NotificationHelper;

/**
 * Class for processing and monitor app permissions.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class PermissionService implements AppOpsManager.OnOpChangedListener, TransactionListener, EventListener, Handler2 {

    /**
     * Set only on Android N or later by registerListeners(). It is cleared after unregistering, so
     * a second stop does not unregister it again.
     */
    private DataSaverReceiver dataSaverReceiver;

    /**
     * Executes once the service is initialized.
     */
    @Override
    public void onStarted() {
        LogHelper.log("PERMISSION", 3, "PermissionService: onInitialize()");
    }

    /**
     * Executes on the first run of the service.
     */
    @Override
    public void onFinished() {
        LogHelper.log("PERMISSION", 3, "PermissionService: onFirstRun()");
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    /**
     * Executes once the service is started.
     */
    @Override
    public void onStart() {
        LogHelper.log("PERMISSION", 3, "PermissionService: start()");
        // On Marshmallow or later, permissions and overlay permissions are synced before the cards
        // are added. Earlier releases only add the cards.
        if (DeviceInfo.isMarshmallowOrLater()) {
            PermissionController.syncPermissions(false);
            PermissionController.syncOverlayPermissions();
        }
        PermissionController.addPermissionCards();
        PermissionController.addDataSaverCard();
        registerListeners();
    }

    /**
     * To handle all the notifications
     *
     * @see EventListener
     */
    @Override
    public int handle(int eventCode, Object object) {
        // Returns 3 for every code.
        switch (eventCode) {
            // Codes 65 and 93 share one path. Permission cards are re-added only when the build
            // info is present and reports a modified license.
            case 65:
            case 93:
                EventSource eventSource2 = ApplicationManager.getInstance().getBuildInfo();
                if (eventSource2!=null && eventSource2.isActivatedOnServer()) {
                    LogHelper.log("PERMISSION", 3, "PermissionService: eventNotify() : LICENSE_INFO_MODIFIED");
                    PermissionController.addPermissionCards();
                }
                break;

            case 117:
            case 118:
                PermissionController.notifyPermissionChanged();
                // falls through to recalculate the telephony info

            case 111:
                // Telephony info is recalculated only when the payload is the READ_PHONE_STATE
                // permission string. A failure is logged and does not escape eventNotify.
                if (object != null && object instanceof String && (((String) object).equals(Manifest.permission.READ_PHONE_STATE))) {
                    try {
                        LogHelper.log("PERMISSION", 3, "PermissionService: eventNotify() : Calculate Telephony");
                      TelephonyInfo.getVitalInfo2(ApplicationManager.getAppContext());
                    } catch (Exception e) {
                        LogHelper.logException("PERMISSION", 3, "PermissionService: eventNotify()", e);
                    }
                }
                break;
        }

        return 3;
    }

    /**
     * Executes once the service has to be stopped.
     */
    @Override
    public void onStop() {
        LogHelper.log("PERMISSION", 3, "PermissionService: stop()");
        unregisterListeners();
    }

    /**
     * Executes once the service is deinitialized.
     */
    @Override
    public void onFailed() {
        // Cancels notification 51000 on the platform context. Listeners are removed separately in
        // onStop().
        LogHelper.log("PERMISSION", 3, "PermissionService: onDeinitialize()");

        //to clean the notifications
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                51000);
    }

    /**
     * Method to be called at the start of protection of service.
     * Used by the service to register it's listeners for certain activities.
     */
    private void registerListeners() {
        AppOpsManager appOpsManager = (AppOpsManager) ApplicationManager.getInstance().getContext().getSystemService(Context.APP_OPS_SERVICE);
        // Watches the usage-stats op only for this app's own package; changes arrive in
        // onOpChanged().
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, ApplicationManager.getInstance().getContext().getPackageName(), this);

        // Codes 6, 60 and 56 are matched by removeNotifier with the same codes in
        // unregisterListeners(). Keep the two lists equal.
        ApplicationManager.getInstance().addNotifier(6, this, 0);
        ApplicationManager.getInstance().addNotifier(60, this, 0);
        ApplicationManager.getInstance().addNotifier(56, this, 0);

        //Only on Nougat or later - register receiver for detecting background data restrictions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogHelper.log("PERMISSION", 3, "PermissionService: registerListeners() : Register Data Saver receiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
            // A new receiver is created on each registration. The field keeps it so
            // unregisterListeners() removes that same instance.
            dataSaverReceiver = new DataSaverReceiver();
            ApplicationManager.getAppContext().registerReceiver(dataSaverReceiver, filter);
        }
    }

    /**
     * Method to be called at the stop of protection of service.
     * Used by the service to unregister it's listeners for certain activities.
     */
    private void unregisterListeners()

    {
        AppOpsManager appOpsManager = (AppOpsManager) ApplicationManager.getInstance().getContext().getSystemService(Context.APP_OPS_SERVICE);
        // Stops every op watch registered with this listener, so this one call undoes
        // startWatchingMode.
        appOpsManager.stopWatchingMode(this);

            ApplicationManager.getInstance().removeNotifier(6, this, 0);
            ApplicationManager.getInstance().removeNotifier(60, this, 0);
            ApplicationManager.getInstance().removeNotifier(56, this, 0);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Null when registration never ran or was already undone. Any exception from
                // unregisterReceiver is logged, not thrown, so stopping always finishes.
                if (dataSaverReceiver != null) {
                    ApplicationManager.getAppContext().unregisterReceiver(dataSaverReceiver);
                    dataSaverReceiver = null;
                }
            } catch (Exception e) {
                LogHelper.logException("PERMISSION", 5, "PermissionService: unregisterListeners()", e);
            }
        }
    }

    /**
     * The actions that have to be performed on Operation Change
     *
     * @param op          the op of permission which changes
     * @param packageName the corresponding package name
     */
    @Override
    public void onOpChanged(String op, String packageName) {
        LogHelper.log("PERMISSION", 3, "PermissionService: onOpChanged()");
        // Passes the op name and package unchanged to the controller, together with the
        // application context.
        PermissionController.onOpChanged(ApplicationManager.getAppContext(), op, packageName);
    }
}
