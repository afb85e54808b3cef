/*
 * Static helpers that answer questions about installed packages through PackageManager,
 * ActivityManager and DevicePolicyManager: version, uid, icon, label, install location, system or
 * third-party status, and which activities a package exposes. The running-app queries share one
 * path. getRunningAppsMemory chooses between ActivityManager's process list and parsed output of
 * the ps command, and isAppRunning and getRunningAppsPackageName2 reuse it without asking for
 * memory figures. Most lookups catch their exceptions, log through LogHelper and return a fixed
 * fallback such as null, -1, "" or false, so callers must test for that value rather than expect
 * an exception. The class has no fields; each method works only from the Context and arguments it
 * is given.
 */
package com.bratavio.lib.apps.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;

import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PackageUtils {

/**
 * Returns "" when the package is not installed, so an empty result cannot be told apart from a
 * failed lookup; flags 0 requests no extra PackageInfo sections.
 */
public static final String getAppVersionName(final Context context, final String appName) {
    String appVersionName = "";
    try {
        PackageInfo info = context.getPackageManager().getPackageInfo(appName, 0);
        appVersionName = info.versionName;
    } catch (PackageManager.NameNotFoundException e) {
        LogHelper.logException("SYSTEM_UTIL", 5, "Exception occurred while fetching app build version.", e);
    }

    return appVersionName;
}

/**
 * Reads this app's own ApplicationInfo, not another package's; masking and comparing with
 * FLAG_EXTERNAL_STORAGE is true only when that bit is set.
 */
public static final boolean isOnExternalStorage(Context context) {
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE;
}

/**
 * Matches by package name only, so any active admin component belonging to appName counts. Below
 * Gingerbread, on a null admin list and on any exception the answer is false.
 */
public static final boolean isDeviceAdmin(Context context, final String appName) {
    boolean isDeviceAdmin = false;
    int sdk = Build.VERSION.SDK_INT;
    try {
        if (sdk >= Build.VERSION_CODES.GINGERBREAD) {
            DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            List<ComponentName> activeAdmins = mDPM.getActiveAdmins();

            // getActiveAdmins gives null when no administrator is active, so this is the ordinary
            // "none" case rather than an error.
            if (activeAdmins == null) {
                return isDeviceAdmin;
            }
            // check each admin
            for (int i = 0; i < activeAdmins.size(); i++) {
                String packageName = activeAdmins.get(i).getPackageName();
                if (appName.equals(packageName)) {
                    isDeviceAdmin = true;
                    break;
                }
            }
        }
    } catch (Exception e) {
        LogHelper.log("SYSTEM_UTIL", 5, e.getMessage());
        isDeviceAdmin = false;
    }
    return isDeviceAdmin;
}


/**
 * The error message is logged at level 5 and the caller receives null for an unknown package or
 * any other failure.
 */
public static final Drawable getApplicationIcon2(Context context, final String appName) {
    Drawable appIcon = null;
    // by default return null
    try {
        appIcon = context.getPackageManager().getApplicationIcon(appName);
    } catch (Exception e) {
        LogHelper.log("SYSTEM_UTIL", 5, e.getMessage());
    }
    return appIcon;
}

/**
 * -1 marks a failed lookup. It never equals Process.SYSTEM_UID or a real app uid, so an unknown
 * package passes the uid tests in isThirdPartyApp.
 */
public static int getAppUid(Context context, final String packageName) {
    int uid = -1;

    try {
        uid = context.getPackageManager().getApplicationInfo(packageName, 0).uid;
    } catch (Exception e) {
        LogHelper.logException("SYSTEM_UTIL", 5, "Error getting uid of app: " + packageName, e);
    }

    return uid;
}

/**
 * Every condition must hold: not the system uid, not this app's uid, neither FLAG_SYSTEM nor
 * FLAG_UPDATED_SYSTEM_APP, and a package name containing none of the three excluded substrings
 * anywhere in it. Each getAppUid call is a separate package lookup, so one call can make up to
 * three. Example: a package sharing this app's uid is rejected even when both flag bits are clear.
 */
public static final boolean isThirdPartyApp(Context context, final PackageInfo info) {
    return info != null
            && getAppUid(context, info.packageName) != android.os.Process.SYSTEM_UID
            && (getAppUid(context, info.packageName) != getAppUid(context, context.getPackageName()))
            && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
            && (info.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
            && !info.packageName.contains("com.bratavio")
            && !info.packageName.contains("com.seqrite")
            && !info.applicationInfo.packageName.contains("com.google.android.gms");
}

/**
 * Example: for an uninstalled name getApplicationInfo throws and the catch only logs, so the
 * caller gets true. Only a package that is found, has a uid other than the system uid, and has
 * neither system flag yields false.
 */
public static boolean isSystemApp2(Context context, String packageName) {
    // treated as a system app unless proven otherwise
    boolean isSystemApp = true;

    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = null;
    try {
        appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        int appUid = getAppUid(context, appInfo.packageName);
        if (appUid == android.os.Process.SYSTEM_UID) {
            isSystemApp = true;
        } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            isSystemApp = true;
        } else if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            isSystemApp = true;
        } else {
            isSystemApp = false;
        }
    } catch (Exception e) {
        LogHelper.logException("SYSTEM_UTIL", 5, "BatteryUIHelper: Failed to get ApplicationInfo in isSystemApp() for package=" + packageName, e);
    }
    return isSystemApp;
}

/**
 * Null gives false. A match is either this app's exact package name or any name that contains one
 * of the two vendor substrings also excluded by isThirdPartyApp, even when the substring sits
 * inside a longer name.
 */
public static final boolean isOwnPackage(Context context, final String packageName) {
    boolean isOwn = false;
    if (packageName != null) {
        if (context.getPackageName().equals(packageName)) {
            isOwn = true;
        } else {
            if (packageName.contains("com.bratavio")) {
                isOwn = true;
            }
            if (packageName.contains("com.seqrite")) {
                isOwn = true;
            }
        }
    }
    return isOwn;
}

/**
 * restartPackage is used before Froyo and killBackgroundProcesses afterwards. True means only that
 * the call returned without throwing, not that a process ended; killBackgroundProcesses acts only
 * on the package's background processes.
 */
public static final boolean killApp(Context context, final String packageName) {
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    boolean killed = false;
    try {
        LogHelper.log("SYSTEM_UTIL", 1, "BatteryUIHelper: Trying to kill app = " + packageName);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            mActivityManager.restartPackage(packageName);
        } else {
            mActivityManager.killBackgroundProcesses(packageName);
        }
        killed = true;
        LogHelper.log("SYSTEM_UTIL", 1, "BatteryUIHelper: Successfully killed app = " + packageName);
    } catch (Exception e) {
        LogHelper.logException("SYSTEM_UTIL", 5, "BatteryUIHelper: Error killing app = " + packageName, e);
    }
    return killed;
}

/**
 * Maps package name to total PSS in kB, or to 0 for every entry when getMemInfo is false. When
 * isMultipleAppsRunning sees more than this app in ActivityManager's process list, that list is
 * used directly. Otherwise the ps-based scan in getRunningAppsAboveLollipop2 builds the map.
 */
public static final HashMap<String, Long> getRunningAppsMemory(Context context, final boolean getMemInfo) {
    LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppProcesses() with memInfo=" + getMemInfo);


    HashMap<String, Long> runningApps = new HashMap<String, Long>();
    if (isMultipleAppsRunning(context)) {
        LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppProcesses() below LOLLIPOP_MR1");
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
        if (pids != null) {
            for (ActivityManager.RunningAppProcessInfo info : pids) {
                // Each process is keyed by the first package in its pkgList. A later process of
                // the same package overwrites the earlier value rather than adding to it, unlike
                // the ps path, which sums.
                if (info.pkgList[0] != null)
                    runningApps.put(info.pkgList[0], (getMemInfo ? getProcessPss(context, info.pid) : 0L));
            }
        }
    } else {
        LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppProcesses() LOLLIPOP_MR1 or above");
        runningApps = getRunningAppsAboveLollipop2(context, getMemInfo);
    }

    return runningApps;
}

/**
 * Returns 0 when the ActivityManager call or the array access fails. getTotalPss reports
 * kilobytes, widened to long so callers can add values across processes.
 */
public static final long getProcessPss(Context context, final int pid) {
    long pss = 0L;

    try {
        ActivityManager acm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = acm.getProcessMemoryInfo(new int[]{pid});
        Debug.MemoryInfo mi = memoryInfoArray[0];
        pss = (long) mi.getTotalPss();
    } catch (Exception e) {
        LogHelper.logException("SYSTEM_UTIL", 5, "Failed to get memory for running process : " + pid, e);
    }

    return pss;
}

/**
 * Skips the "android" package. For every other installed application, each ps line containing its
 * package name counts as one of its processes, so process names that extend the package name, such
 * as a ":remote" suffix, also match. With getMemInfo false the first hit is enough and the value
 * stays 0. Only packages with at least one match enter the map. An exception anywhere ends the
 * scan, and the entries gathered so far are returned.
 */
public static final HashMap<String, Long> getRunningAppsAboveLollipop2(Context context, final boolean getMemInfo) {
    LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppsAboveLollipop() with memInfo=" + getMemInfo);

    HashMap<String, Long> runningApps = new HashMap<String, Long>();
    try {
        List<ApplicationInfo> packages = getInstalledApplications2(context);
        ArrayList<String> processList = readProcessList();

        for (ApplicationInfo appInfo : packages) {
            String packageName = appInfo.packageName;

            if (!packageName.equalsIgnoreCase("android")) {
                long pss = 0;
                boolean foundProcess = false;
                for (String process : processList) {
                    if (process.contains(appInfo.packageName)) {
                        foundProcess = true;

                        // if we wanted to check just if app is running no details were needed because we knew app is running as it  exists in process list
                        if (!getMemInfo) {
                            break;
                        }

                        // sum up the memory of every matching process
                        String[] split = process.split("\\s+");
                        // The pid is taken from the second whitespace-separated column and stays
                        // blank when the line has two tokens or fewer. In that case the process
                        // still counts as found but adds no memory. Example: "u0_a12 4321 ...
                        // com.example.app" gives split[1] = "4321".
                        String pid = " ";
                        if (split.length > 2) {
                            pid = split[1];
                        }
                        if (pid != null && !pid.trim().equals("")) {
                            long pss1 = getProcessPss(context, Integer.parseInt(pid.trim()));
                            pss = pss + pss1;
                        }
                    }
                }
                if (foundProcess) {
                    runningApps.put(appInfo.packageName, pss);
                    LogHelper.log("SYSTEM_UTIL", 1, "Ram used by " + packageName + " [KB] = " + pss);
                }
            }
        }
    } catch (Exception e) {
        LogHelper.log("SYSTEM_UTIL", 5, "getRunningAppsAboveLollipop() exception:" + e);
    }

    LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppsAboveLollipop() returning size=" + runningApps.size());

    return runningApps;
}

/**
 * Never returns null. A null from PackageManager becomes an empty list, so
 * getRunningAppsAboveLollipop2 can iterate the result directly.
 */
public static final List<ApplicationInfo> getInstalledApplications2(Context context) {
    List<ApplicationInfo> listAppInfo = context.getPackageManager().getInstalledApplications(0);
    if (listAppInfo == null) {
        LogHelper.log("SYSTEM_UTIL", 1, "installed apps list is empty");
        listAppInfo = new ArrayList<>(0);
    }
    return listAppInfo;
}

/**
 * Reads up to 500 running services and keeps each package once, only if hasLauncherActivity finds
 * a MAIN/LAUNCHER activity in it. On any exception the names collected so far are returned.
 */
public static final List<String> getRunningAppPackageNamesAboveM2(Context context) {

    LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppPackageNamesAboveM()");
    List<String> runningAppsPackageNames = new ArrayList<String>();

    try {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = mActivityManager.getRunningServices(500);
        for (ActivityManager.RunningServiceInfo service : services) {
            String packageName = service.service.getPackageName();

            // services will have same package name multiple times
            if (runningAppsPackageNames.contains(packageName)) {
                continue;
            } // services might be system stuff, we only need app which is launchable
            else if (hasLauncherActivity(context, packageName)) {
                runningAppsPackageNames.add(packageName);
            }
        }
    } catch (Exception e) {
        LogHelper.log("SYSTEM_UTIL", 5, "getRunningAppPackageNamesAboveM() exception:" + e);
    }

    LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppPackageNamesAboveM() returning size=" + runningAppsPackageNames.size());

    return runningAppsPackageNames;
}

/**
 * Returns every line of ps output, header included, or the lines read before an exception. Stdout
 * is read to the end before waitFor, because waiting first could block once the child process
 * fills its output pipe.
 */
private static final ArrayList<String> readProcessList() {
    LogHelper.log("SYSTEM_UTIL", 1, "BatteryUIHelper: executeMemoryUsageCmnd()");

    ArrayList<String> inputLineArr = new ArrayList<String>();
    try {
        Process process = Runtime.getRuntime().exec("ps");
        BufferedReader processStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String inputLine = processStream.readLine();
        while (inputLine != null) {
            inputLineArr.add(inputLine);
            inputLine = processStream.readLine();
        }
        process.waitFor();
        processStream.close();
    } catch (Exception e) {
        LogHelper.log("SYSTEM_UTIL", 5, "BatteryUIHelper: executeMemoryUsageCmnd() exception:" + e);
    }

    return inputLineArr;
}

/**
 * The list comes from getRunningAppsPackageName2, which asks for no memory data, so no PSS query
 * is made. The comparison is exact and case-sensitive.
 */
public static final boolean isAppRunning(Context context, final String packageName) {
    List<String> runningPackages = getRunningAppsPackageName2(context);

    for (String runningApp : runningPackages) {
        if (packageName.equals(runningApp)) {
            LogHelper.log("SYSTEM_UTIL", 1, "App is running: " + packageName);
            return true;
        }
    }
    LogHelper.log("SYSTEM_UTIL", 1, "App is not running: " + packageName);
    return false;
}

/**
 * Returns the keys of getRunningAppsMemory(context, false); their order follows HashMap iteration
 * and is unspecified.
 */
public static final List<String> getRunningAppsPackageName2(Context context) {
    LogHelper.log("SYSTEM_UTIL", 1, "getRunningAppsPackageName()");
    HashMap<String, Long> runningApps = getRunningAppsMemory(context, false);
    List<String> runningProcesses = new ArrayList<>(runningApps.size());
    runningProcesses.addAll(runningApps.keySet());
    return runningProcesses;
}

/**
 * Resolves the activity that would handle ACTION_CALL for a tel: URI and returns its package. When
 * nothing resolves, the null ResolveInfo throws inside the try and the preset name is returned.
 */
public static final String getDialerPackageName(Context context) {

    String dialerPackageName = "com.android.phone";

    try {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + 12345));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        dialerPackageName = info.activityInfo.packageName;
    } catch (Exception e) {
        // we should be ok and return default value
    }

    return dialerPackageName;
}

/**
 * NameNotFoundException means not installed. Any other exception is logged as an error and also
 * yields false, so true comes only from a successful lookup.
 */
public static final boolean isAppInstalled(Context context, final String packageName) {
    boolean isInstalled = true;
    PackageManager pm = context.getPackageManager();
    try {
        pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        LogHelper.log("SYSTEM_UTIL", 1, "App is installed: " + packageName);
    } catch (PackageManager.NameNotFoundException e) {
        isInstalled = false;
        LogHelper.log("SYSTEM_UTIL", 1, "App is not installed: " + packageName);
    } catch (Exception e) {
        LogHelper.logException("SYSTEM_UTIL", 5, "Error checking whether app is installed: " + packageName, e);
        isInstalled = false;
    }

    return isInstalled;
}

/**
 * Returns null when the package is not found; otherwise it returns the label PackageManager
 * resolves from the ApplicationInfo.
 */
public static final String getAppName(Context context, final String packageName) {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo appInfo = null;
    String appName = null;
    try {
        appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        appName = pm.getApplicationLabel(appInfo).toString();
        LogHelper.log("SYSTEM_UTIL", 1, "App name = " + appName + " for package = " + packageName);
    } catch (PackageManager.NameNotFoundException e) {
        LogHelper.log("SYSTEM_UTIL", 5, "Error getting app name for package: " + packageName);
    }

    return appName;
}

/**
 * True only when the reflected installLocation value equals PackageInfo.INSTALL_LOCATION_AUTO. A
 * missing or inaccessible field prints a stack trace and returns false.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public static final boolean isInternalOnlyInstall(final ApplicationInfo appInfo) {
    boolean result = false;

    try {
        // installLocation is read reflectively
        Field installLoc = ApplicationInfo.class.getField("installLocation");
        int value = installLoc.getInt(appInfo);
        if (value == PackageInfo.INSTALL_LOCATION_AUTO) {
            result = true;
        }
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (NoSuchFieldException e) {
        e.printStackTrace();
    }


    return result;
}

/**
 * False when the package is not found; otherwise the answer is whatever isNotOnExternalStorage
 * returns for the looked-up ApplicationInfo.
 */
public static final boolean isAppOnExternalStorage(Context context, final String packageName) {
    ApplicationInfo appInfo = null;
    boolean isAppOnExternal = false;

    try {
        appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);

        isAppOnExternal = isNotOnExternalStorage(appInfo);
    } catch (PackageManager.NameNotFoundException e) {
        LogHelper.log("SYSTEM_UTIL", 1, packageName + " not found");
    }

    return isAppOnExternal;
}

/**
 * Example: flags with FLAG_EXTERNAL_STORAGE set mask to that bit and give false; flags without it
 * mask to 0 and give true.
 */
public static final boolean isNotOnExternalStorage(ApplicationInfo appInfo) {
    return ((appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != ApplicationInfo.FLAG_EXTERNAL_STORAGE);
}

/**
 * Applies the same filter as the PackageInfo overload, but reads info.uid directly. Only this
 * app's own uid needs a lookup, instead of three package lookups.
 */
public static boolean isThirdPartyApp(Context context, final ApplicationInfo info) {
    return info != null
            && info.uid != android.os.Process.SYSTEM_UID
            && (info.uid != getAppUid(context, context.getPackageName()))
            && (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
            && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
            && !info.packageName.contains("com.bratavio")
            && !info.packageName.contains("com.seqrite")
            && !info.packageName.contains("com.google.android.gms");
}

/**
 * Returns the path of the package's base APK as stored in sourceDir, or null when the package is
 * not found.
 */
public static final String getSourceDirectory(Context context, final String szPackageName) {
    String sourceDir = null;
    ApplicationInfo appInfo = null;
    try {
        appInfo = context.getPackageManager().getApplicationInfo(szPackageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
        LogHelper.log("SYSTEM_UTIL", 5, "getSourceDirectory :" + szPackageName + " not found");
    }
    if (appInfo != null) {
        sourceDir = appInfo.sourceDir;
    }
    return sourceDir;
}

/**
 * Thin wrapper: maxReturnCount caps the list size, and the list is returned exactly as
 * ActivityManager gives it.
 */
public static List<ActivityManager.RunningTaskInfo> getRunningTasks2(Context context, int maxReturnCount) {
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    return mActivityManager.getRunningTasks(maxReturnCount);
}

/**
 * Takes a fresh process list on each call and returns the first matching package, or null.
 * isKitkatOnwards widens the match to visible processes.
 */
public static String getForegroundPackageName(final Context context, final boolean isKitkatOnwards) {
    final Iterator<ActivityManager.RunningAppProcessInfo> iterator = getRunningProcessIterator(context);
    return findForegroundPackage(iterator, isKitkatOnwards);
}

private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningProcessIterator(Context context) {
    return ((ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()
            .iterator();
}

/**
 * Only processes whose importanceReasonCode is REASON_UNKNOWN are considered. The first one at
 * IMPORTANCE_FOREGROUND, or at IMPORTANCE_VISIBLE when isKitkatOnwards is true, wins, so list
 * order decides between candidates. Its first pkgList entry is returned.
 */
private static String findForegroundPackage(final Iterator<ActivityManager.RunningAppProcessInfo> iterator, final boolean isKitkatOnwards) {
    String foregroundPackage = null;
    while (iterator.hasNext()) {
        ActivityManager.RunningAppProcessInfo runningAppProcess = iterator.next();
        if (runningAppProcess.importanceReasonCode == ActivityManager.RunningAppProcessInfo.REASON_UNKNOWN) {
            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == runningAppProcess.importance) {
                foregroundPackage = runningAppProcess.pkgList[0];
                break;
            } else if (isKitkatOnwards && ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE == runningAppProcess.importance) {
                foregroundPackage = runningAppProcess.pkgList[0];
                break;
            }
        }
    }
    return foregroundPackage;
}

/**
 * True when the process list has more than one entry, or exactly one whose uid differs from this
 * app's. False when the list is null or empty, holds only this app, or the query throws.
 * getRunningAppsMemory uses this to decide whether ActivityManager's list is worth using.
 */
public static boolean isMultipleAppsRunning(Context context) {
    try {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> pids = mActivityManager.getRunningAppProcesses();
        if (pids != null && pids.size() > 0) {
            if (pids.size() == 1) {
                ActivityManager.RunningAppProcessInfo appProcessInfo = pids.get(0);
                int currentUid = appProcessInfo.uid;
                int myUid = context.getApplicationInfo().uid;
                if (currentUid == myUid) {
                    return false; // only my app is running
                }
            }
            return true; // my app and some other app is running
        }
    } catch (Exception ex) {
        LogHelper.logException("SYSTEM_UTIL", 5, "QhApplicationUtil.isRunningAppAPISupported() : Error while checking running API supported or not", ex);
    }
    return false;
}

/**
 * Resolves the default MAIN/HOME activity and returns its package; null when nothing resolves or
 * the lookup throws.
 */
public static String getLauncherPackageName(Context context) {
    String packageName = null;

    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    try {
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            packageName = resolveInfo.activityInfo.packageName;
        }
    } catch (Exception ex) {
        LogHelper.logException("SYSTEM_UTIL", 3, "Error getting launcher app", ex);
        return packageName;
    }

    LogHelper.log("SYSTEM_UTIL", 3, "Launcher app = " + packageName);

    return packageName;
}

/**
 * Returns -1 for a null or blank name and for an unknown package, so -1 must be checked before the
 * value is used.
 */
public static int getVersionCode2(final Context context, final String szPackage) {
    int versionCode = -1;

    if (szPackage != null && !szPackage.trim().equals("")) {
        // Perform the query
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(szPackage, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                LogHelper.log("SYSTEM_UTIL", 3, "getVersionCode() for " + szPackage + ": " + versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logException("SYSTEM_UTIL", 5, "getVersionCode() : ", e);
        }
    }
    return versionCode;
}

/**
 * Compares this app's installer against the two fixed installer package names. A null installer,
 * as for a sideloaded install, gives 0.
 */
public static final int getInstallerType(final Context context) {
    // 1 when installed through Google Play, 0 otherwise
    int installerType = 0;
    String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
    String GOOGLE_PLAY = "com.android.vending";
    String GOOGLE_EXTERNAL_PACKAGE = "com.google.android.feedback";
    if (null != installer && (installer.equals(GOOGLE_EXTERNAL_PACKAGE) || installer.equals(GOOGLE_PLAY))) {
        installerType = 1;
    }
    return installerType;
}

/**
 * True when the package has an activity for VIEW with BROWSABLE on an http URI; a null or empty
 * result from queryActivities both mean false.
 */
public static final boolean isBrowserPackage(Context context, final String packageName) {
    List<ResolveInfo> infoList = queryActivities(context, packageName, Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, Uri.fromParts("http", "", null));
    return infoList != null && infoList.size() > 0;
}

/**
 * Looks only inside packageName for a MAIN activity in the LAUNCHER category.
 */
public static boolean hasLauncherActivity(Context context, final String packageName) {
    List<ResolveInfo> infoList = queryActivities(context, packageName, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    return infoList != null && infoList.size() > 0;
}

/**
 * Looks only inside packageName for a MAIN activity in the HOME category, so a home-screen app
 * answers true.
 */
public static boolean hasHomeActivity(Context context, final String packageName) {
    List<ResolveInfo> infoList = queryActivities(context, packageName, Intent.ACTION_MAIN, Intent.CATEGORY_HOME, null);
    return infoList != null && infoList.size() > 0;
}

/**
 * Builds an intent from the action, one category and optional data, restricted by setPackage so
 * only packageName's activities are returned. Any exception is swallowed and gives null, which
 * every caller handles the same as an empty list.
 */
private static final List<ResolveInfo> queryActivities(Context context, final String packageName, final String intentAction, final String intentCategory, final Uri data) {
    PackageManager packageManager = context.getPackageManager();
    List<ResolveInfo> infoList = null;
    Intent intent = new Intent();
    intent.setAction(intentAction);
    intent.addCategory(intentCategory);
    if (data != null) {
        intent.setData(data);
    }
    intent.setPackage(packageName);
    try {
        infoList = packageManager.queryIntentActivities(intent, 0);
    } catch (Exception iae) {
    }
    return infoList;
}

/**
 * Returns the first matching VIEW/BROWSABLE activity for an http URI as a ComponentName, or null
 * when there is none or building it throws. With several matches, the first in
 * queryIntentActivities order is chosen.
 */
public static final ComponentName getBrowserComponent(Context context, final String packageName) {
    List<ResolveInfo> infoList = queryActivities(context, packageName, Intent.ACTION_VIEW, Intent.CATEGORY_BROWSABLE, Uri.fromParts("http", "", null));
    if (infoList == null || infoList.size() <= 0) {
        return null;
    }
    ComponentName browser = null;
    try {
        ActivityInfo activityInfo = infoList.get(0).activityInfo;
        browser = new ComponentName(activityInfo.packageName, activityInfo.name);
    } catch (Exception re) {
    }
    return browser;
}

}
