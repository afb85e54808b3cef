package com.bratavio.lib.apps.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Package and running-app helpers (installed apps, names, icons, versions, running processes,
 * launcher, dialer and browser packages). The helpers are those of PackageUtils; the ones
 * below are the names the callers use for some of them, plus the kill-protection rule.
 */
public class AppUtils extends PackageUtils {

    public static Drawable getApplicationIcon(Context context, String packageName) {
        return getApplicationIcon2(context, packageName);
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        return getInstalledApplications2(context);
    }

    public static List<String> getRunningAppPackageNamesAboveM(Context context) {
        return getRunningAppPackageNamesAboveM2(context);
    }

    public static List<String> getRunningAppsPackageName(Context context) {
        return getRunningAppsPackageName2(context);
    }

    public static List<String> getRunningAppsPackageNames(Context context) {
        return getRunningAppsPackageName2(context);
    }

    public static String getVersionName(Context context, String packageName) {
        return getAppVersionName(context, packageName);
    }

    public static boolean isSystemApp(Context context, String packageName) {
        return isSystemApp2(context, packageName);
    }

    /**
     * True for packages that must not be stopped to free memory: this app (and the vendor's
     * others), system apps, the home launcher, the dialer and active device administrators.
     */
    public static boolean isProtectedApp(Context context, String packageName) {
        if (packageName == null) {
            return true;
        }
        return isOwnPackage(context, packageName)
                || isSystemApp2(context, packageName)
                || packageName.equals(getLauncherPackageName(context))
                || packageName.equals(getDialerPackageName(context))
                || isDeviceAdmin(context, packageName);
    }
}
