package com.bratavio.platform.licensing.state;

import android.Manifest;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.bratavio.java.ConnectionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.receivers.BluetoothMacReceiver;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.PhoneStateMonitor;

/**
 * Starts device-info collection once the build status is visible and not active. Until then it
 * waits on notifier 6 and retries on event 65.
 */
public class StartupTask implements ConnectionListener, Handler2, Runnable {

    PhoneStateMonitor phoneStateListener = null;

    public StartupTask() {
    }

    @Override
    public void onConnected() {
        ApplicationManager appMan = ApplicationManager.getInstance();
        EventSource status = appMan.getBuildInfo();
        // The vital-info read runs only when READ_PHONE_STATE is granted. Without it, this step is
        // skipped and startup still goes on.
        if(PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
            TelephonyInfo.getVitalInfo2(appMan.getContext());
        }
        // This is the same check as in handle. If it fails now, registering below lets a later
        // event 65 start the work.
        if(status.isVisible() && !status.isActive()) {
            BackgroundHandler.newLooper().post(this);
        } else {
            appMan.addNotifier(6, this, 0);
        }
    }

    @Override
    public void onResult(int something, int status) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void run() {
        ApplicationManager man = ApplicationManager.getInstance();
        // Unregistering before the work means later events no longer post this task again.
        man.removeNotifier(6, this, 0);
        registerPhoneListener();
        BluetoothMacReceiver receiver = new BluetoothMacReceiver();
        receiver.resolveMacAddress();
        startLocationMonitor();
    }

    private void startLocationMonitor() {
        if (FeatureFlags.isEnabledByDefault()) {
            PushUtils.registerPushListener();
        }
    }

    private void registerPhoneListener() {
        if(PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})) {
            // Kept in a field so the listener stays referenced; it stays null when the permission
            // is missing.
            phoneStateListener = new PhoneStateMonitor();
            ApplicationManager man = ApplicationManager.getInstance();
            TelephonyManager tm =
                    (TelephonyManager) man.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener,
                    PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR);

            TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
        }
    }

    @Override
    public int handle(int eventId, Object dataObj) {
        switch (eventId) {
            case 65:
                EventSource status = ApplicationManager.getInstance().getBuildInfo();
                if(status.isVisible() && !status.isActive()) {
                    BackgroundHandler.newLooper().post(this);
                }
                // Event 65 returns 2 whether or not work was posted; every other id returns 3.
                return 2;

            default:
                return 3;
        }
    }
}
