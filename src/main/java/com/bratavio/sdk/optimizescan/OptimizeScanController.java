/*
 * Keeps one database row per package in step with app install, uninstall and upgrade events.
 * Before each write it fills in the version code, the system flag and the first install time from
 * the package manager. Install inserts a row, upgrade updates the row and falls back to an insert,
 * and uninstall deletes by package name, all through OptimizeScanDbController. The installed app
 * list comes either from stored rows with scan status 0 or from a fresh package manager query.
 * init must run first, because the database calls use the static handle that init creates.
 */
package com.bratavio.sdk.optimizescan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;
import java.util.List;

class OptimizeScanController {
    private static final String TAG = "OPTIMIZE_SCAN_SDK";

    public static void init(Context context) {
        LogHelper.log(TAG, 1, "OptimizeScanController :" + "init()");
        OptimizeScanDbController.createDatabase(context);
    }

    public static void onAppInstalled(Context context, AppScanInfo appInfo) {
        LogHelper.log(TAG, 1, "OptimizeScanController :" + "onAppInstalled()");

        // Fields are filled before the insert so the row holds the looked-up version, system flag
        // and install time rather than the caller's defaults, while scanStatus is stored as passed
        // in.
        populateAppInfo(context, appInfo);
        long insert = OptimizeScanDbController.insert(context, appInfo);
        LogHelper.log(TAG, 1, "OptimizeScanController :" + "onAppInstalled() insert - " + insert);
    }

    public static void onAppUninstalled(Context context, String packageName) {
        LogHelper.log(TAG, 1, "OptimizeScanController :" + "onAppUninstalled()");

        OptimizeScanDbController.delete(context, packageName);
    }

    /**
     * Mutates appInfo in place. The version code is set before the try block, so it is written
     * even when the lookups fail, and is 0 in that case. On NameNotFoundException, isSystemApp and
     * installationTime keep whatever values the object already had.
     */
    private static void populateAppInfo(Context context, AppScanInfo appInfo) {
        appInfo.setVersionCode(OptimizeScan.getVersionCode(context, appInfo.getPackageName()));

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.getPackageName(), 0);

            ApplicationInfo app = packageManager.getApplicationInfo(appInfo.packageName, 0);
            // Only the FLAG_SYSTEM bit decides: flags with that bit set give 1, and any other app,
            // or a null ApplicationInfo, gives 0.
            if (app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                appInfo.setIsSystemApp(1);
            } else {
                appInfo.setIsSystemApp(0);
            }

            if (packageInfo != null) {
                appInfo.setInstallationTime(packageInfo.firstInstallTime);
                LogHelper.log(TAG, 1, "OptimizeScanController :" + "firstInstallTime= " + packageInfo.firstInstallTime);
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.log(TAG, Log.WARN, "OptimizeScanController :" + "onAppInstalled() exception= " + e);
        }
    }

    public static void onAppUpgrade(Context context, AppScanInfo appInfo) {
        LogHelper.log(TAG, 1, "OptimizeScanController :" + "onAppUpgrade() " + appInfo.toString());

        populateAppInfo(context, appInfo);
        int update = OptimizeScanDbController.update(context, appInfo);
        // Zero changed rows means no row is stored for this package, so the upgrade is recorded as
        // a new row, which makes the call an insert-or-update.
        if (update == 0) {
            OptimizeScanDbController.insert(context, appInfo);
        }

    }

    public static ArrayList<String> getInstalledAppList(Context context, boolean validItems, boolean systemAppIncluded) {
        LogHelper.log(TAG, 1, "OptimizeScanController :" + "getInstalledAppList()");
        ArrayList<String> installedPackages = new ArrayList<>();
        if (validItems) {
            Cursor cursor = OptimizeScanDbController.queryScanRecords(context, systemAppIncluded);

            // The do-while below reads a row before its first moveToNext, so the count check must
            // guarantee at least one row before moveToFirst.
            if (cursor != null && cursor.getCount() > 0) {
                installedPackages = new ArrayList<>();
                cursor.moveToFirst();
                do {
                    installedPackages.add(cursor.getString(cursor.getColumnIndex("package_name")));
                }
                while (cursor.moveToNext());
            } else {
                LogHelper.log(TAG, Log.DEBUG, "OptimizeScanController :" + "getInstalledAppList()" + " - " + "cursor -" + (cursor == null ? "null" : String.valueOf(cursor.getCount())));
            }
            // The cursor is closed on both branches, including when the result is empty.
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // Method doesn't use cached app list from DB but queries Package Manager again.
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            List<ApplicationInfo> packageInfoList = packageManager.getInstalledApplications(0);
            LogHelper.log(TAG, 1, "OptimizeScanController :" + "getInstalledAppList()" + "  size - " + packageInfoList.size());
            for (ApplicationInfo packageInfo : packageInfoList) {
                // Skips the host app and any package whose name starts with the host's name, so a
                // host named a.b also drops a.b.extra. System apps pass only when
                // systemAppIncluded is true.
                if (!packageInfo.packageName.startsWith(packageName)
                        && ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || systemAppIncluded)) {
                    installedPackages.add(packageInfo.packageName);
                }
            }
        }
        return installedPackages;
    }

    public static int getVersionCode(Context context, String packageName) {
        // Stays 0 when the package manager does not know the name, and that 0 is what gets stored
        // in version_code for such a package.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.log(TAG, Log.WARN, "OptimizeScanController :" + "getVersionCode() - name not found exception " + e);
        }
        return versionCode;
    }

}
