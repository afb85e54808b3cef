package com.bratavio.sdk.optimizescan;

import android.content.Context;

import java.util.ArrayList;

/**
 * Static entry point; every call forwards to OptimizeScanController. init() must run first,
 * because it creates the database that the other calls read and write.
 */
public class OptimizeScan {
    /**
     * Call init() to initialize the module.
     *
     * @param context - application context
     */
    public static void init(Context context) {
        OptimizeScanController.init(context);
    }

    /**
     * onAppInstalled() will be triggered on installation of new apps on the device.
     *
     * @param context- application context
     * @param appScanInfo- object of AppScanInfo
     */
    public static void onAppInstalled(Context context, AppScanInfo appScanInfo) {
        OptimizeScanController.onAppInstalled(context, appScanInfo);
    }

    /**
     * onAppUninstalled() will be triggered after un-installation of app from the device.
     *
     * @param context - application context
     * @param packageName - package name of the app to be uninstalled.
     */
    public static void onAppUninstalled(Context context, String packageName) {
        OptimizeScanController.onAppUninstalled(context, packageName);
    }

    /**
     * onAppUpgrade() will be triggered once the upgrade of an app is completed.
     *
     * @param context - application context
     * @param appScanInfo - object of AppScanInfo
     */
    public static void onAppUpgrade(Context context, AppScanInfo appScanInfo) {
        OptimizeScanController.onAppUpgrade(context, appScanInfo);
    }

    /**
     * Same as onAppUpgrade().
     *
     * @param context - application context
     * @param appScanInfo - object of AppScanInfo
     */
    public static void onAppUpgraded(Context context, AppScanInfo appScanInfo) {
        // Same as onAppUpgrade(): both names lead to the same update-or-insert path.
        OptimizeScanController.onAppUpgrade(context, appScanInfo);
    }

    /**
     * To get the list of installed apps.
     *
     * @param context - application context
     * @param valid - true to read the not yet scanned records from the database, false to query the
     *              package manager
     * @param isSystemAppIncluded - true to include system apps
     * @return list of installed apps
     */
    public static ArrayList<String> getInstalledAppList(Context context, boolean valid, boolean isSystemAppIncluded) {
        // With valid true, only stored rows with scan_status 0 are returned. With false, the
        // package manager is queried, and packages whose names start with this app's package name
        // are left out.
        return OptimizeScanController.getInstalledAppList(context, valid, isSystemAppIncluded);
    }

    /**
     * For version code of the app.
     *
     * @param context - application context
     * @param packageName - package name of the app
     * @return version code of a package
     */
    public static int getVersionCode(Context context, String packageName) {
        // Returns 0 when the package cannot be found.
        return OptimizeScanController.getVersionCode(context, packageName);
    }


}
