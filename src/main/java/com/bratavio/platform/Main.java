/*
 * Application subclass that shares the application context through a static field and
 * ApplicationManager, then starts components only after the first load. The root-status check
 * stores its result in preferences.
 */
package com.bratavio.platform;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.prefs.PreferenceStore;
import com.bratavio.platform.badges.BadgeCounter;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.receivers.DummyBroadcastReceiver;

public class Main extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other startup step, since the calls below read appContext.
        appContext = getApplicationContext();
        ApplicationManager.getInstance().setContext(appContext);
        BadgeCounter.getInstance(this).init();
        // Defaults to true, so when the preference is missing none of the component start-up below
        // runs.
        final boolean isFirstLoad = PreferenceStore.getBoolean(appContext,
                "Mobsec", "PREF_IS_FIRST_LOAD", true);
        LogHelper.log("MAIN", 1, "*********** App started **********");
        if (!isFirstLoad) { // Call after App is loaded
            AppBootstrap.initializeComponents();
            // The service start-up is skipped only when READ_PHONE_STATE is granted and the device
            // is detected as an emulator.
            if (!PermissionUtil
                    .hasAllPermissions(new String[]{Manifest.permission.READ_PHONE_STATE})
                    || !DeviceInfo.isRunningOnEmulator(appContext)) {
                AppBootstrap.startLicenseService();
                checkRootStatus();
                // The receiver is enabled before the broadcast is sent, so the broadcast can reach
                // it.
                DummyBroadcastReceiver.enableReceiver();
                sendBroadcast(new Intent("com.bratavio.platform.ACTION_DUMMY"));
            }
        }
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // The host may create the manifest's receivers before onCreate; their static fields read
        // the context from ApplicationManager.
        ApplicationManager.getInstance().setContext(base);
        // MultiDex must be installed here, before onCreate, so classes outside the primary dex can
        // be loaded.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * An exception during detection counts as rooted. The stored flag is written only while it is
     * false, so once true is saved it stays true.
     */
    public void checkRootStatus() {
        boolean rootStatus = true;
        try {
            rootStatus = DeviceInfo.isRooted2(this);
        } catch (Exception ex) {
            rootStatus = true;
        }
        boolean lastRootStatus = PreferenceStore.getBoolean(appContext,
                "Mobsec", "ROOT_STATUS", false);
        if (!lastRootStatus) {
            PreferenceStore.putBoolean(appContext, "Mobsec",
                    "ROOT_STATUS", rootStatus);
        }
        LogHelper.log("ACTIVATION", 3, "Root status of phone is  "
                + rootStatus);
    }
}
