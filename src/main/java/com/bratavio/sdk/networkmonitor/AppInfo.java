package com.bratavio.sdk.networkmonitor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Two instances are equal when their package names match, whatever their names, uid or uninstall
 * flag.
 */
public class AppInfo {

    /**
     * Application name.
     */
    public String appName;

    /**
     * Application package name.
     */
    public String packageName;

    /**
     * Flag to indicate if the application is uninstalled.
     */
    public boolean isUninstalled;

    /**
     * unique application id
     */
    public long uid;

    /**
     * Used by queryAppInfos to fill fields straight from an ApplicationInfo it already has, with
     * no second package lookup.
     */
    private AppInfo() {

    }

    /**
     * If the package is not found, isUninstalled is set, appName stays null and uid stays 0.
     */
    public AppInfo(Context context, String packageName) {
        this.packageName = packageName;
        try {
            PackageManager pm = context.getPackageManager();
            //GET APPLICATION INFO
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            try {
                this.appName = info.loadLabel(pm).toString();
            } catch (Exception e) {
                // This is rare case when failed to get app name, keep it
                // as blank.
                this.appName = "";
            }
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            // Getting here means app is some what uninstalled, so set the flag.
            this.isUninstalled = true;
        }
    }

    /**
     * Get list of apps
     *
     * @param context			Context
     * @param includeSystemApps	Whether to consider system apps or not
     * @return					App list
     */
    static AppInfo[] getAppInfos(Context context, boolean includeSystemApps) {
        ArrayList<AppInfo> appList = getAppInfoList(context, includeSystemApps);
        return appList.toArray(new AppInfo[appList.size()]);
    }

    private static ArrayList<AppInfo> getAppInfoList(Context context,
                                                     boolean includeSystemApps) {
        return queryAppInfos(context, includeSystemApps, false);
    }

    private static ArrayList<AppInfo> queryAppInfos(Context context,
                                                    boolean includeSystemApps, boolean excludeSelf) {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packList = pm.getInstalledApplications(0);
        ArrayList<AppInfo> list = new ArrayList<AppInfo>(packList.size());
        final String thisPackage = context.getPackageName();
        for (ApplicationInfo info : packList) {
            // Matches by prefix, so with own package "com.x.app" it also skips "com.x.app.helper".
            // getAppInfoList always passes false.
            if (excludeSelf && info.packageName.startsWith(thisPackage)) {
                continue;
            }
            boolean isSystemApp = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            // When system apps are excluded, any package with FLAG_SYSTEM set is skipped.
            if (!includeSystemApps && isSystemApp) {
                continue;
            }
            AppInfo addInfo = new AppInfo();
            addInfo.packageName = info.packageName;
            try {
                // A label failure leaves "" rather than dropping the app from the list.
                addInfo.appName = info.loadLabel(pm).toString();
            } catch (Exception e) {
                // We can continue even if we fail to get application name.
                addInfo.appName = "";
            }
            addInfo.uid = info.uid;
            list.add(addInfo);
        }
        return list;
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if packageName is null; kept consistent with equals, which
        // also uses only packageName.
        return packageName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppInfo) {
            AppInfo one = (AppInfo) o;
            return packageName.equals(one.packageName);
        } else
            return super.equals(o);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", isUninstalled=" + isUninstalled +
                ", uid=" + uid +
                '}';
    }
}
