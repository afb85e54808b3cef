package com.bratavio.sdk.optimize;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.logging.LogHelper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * This is class responsible for managing several optimize functionality of SDK. This is
 * a hidden class (package visible) which means it can only available to SDK and won't be available
 * to user. User can only access this class functionality through {@link OptimizeManager} class.
 * This class serves as ram controller which provides interfaces for operation such as
 * getting total and available ram of device, it also facilities killing background applications.
 *
 */
class OptimizeController {

    private static final String LOG_TAG = "OptimizationCoreSdk";

    private static int instanceCount = 0;

    /**
     * This static method returns {@link RamInfo} object contains memory info of
     * total ram and available ram.
     * @param context
     *            Application context to interact with the environment
     * @return RamInfo model containing totalRam and availableRam of device.
     */
    static RamInfo getMemoryInfo(Context context) {

        RamInfo ramInfo = new RamInfo();

        ramInfo.totalRam = getTotalRam(context);

        ramInfo.availableRam = getAvailableRam(context);

        return ramInfo;
    }

    /**
     * This method returns total ram of this device.
     *
     * @param context
     *            Application context to interact with the environment
     * @return The total RAM of this phone
     */
    private static long getTotalRam(Context context) {
        // totalMem is read from Jelly Bean onward; older versions parse /proc/meminfo instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // Getting the amount of ram available through the MemoryInfo
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                ActivityManager activityManager = (ActivityManager) context.getSystemService
                        (Context.ACTIVITY_SERVICE);
                activityManager.getMemoryInfo(mi);
                // totalMem is in bytes, and shifting right by 10 divides by 1024. For example,
                // 2147483648 bytes becomes 2097152 kB.
                return mi.totalMem >> 10;
            } catch (Exception e) {
                LogHelper.logException(LOG_TAG, Log.WARN, "OptimizeController: Error : " +
                        "getTotalRam()", e);
            }
        } else {
            // Polling Mem info from /proc/meminfo
            try {
                final String MEMORY_INFO_FILE_PATH = "/proc/meminfo";
                int bufferSize = 1000;
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream(MEMORY_INFO_FILE_PATH)),
                        bufferSize);
                // Only the first line is read, and its digits are joined. For example, "MemTotal:
                // 1024000 kB" gives 1024000, which is already in kB.
                String line = in.readLine();
                long totalRam = parseDigits(line);
                in.close();
                return totalRam;
            } catch (Exception ex) {
                LogHelper.logException(LOG_TAG, Log.WARN, "OptimizeController: Error : " +
                        "getTotalRam()", ex);
            }
        }
        // 0 is the failure value, so callers cannot tell an error from a zero reading.
        return 0;
    }

    /**
     * This method complements getTotalRam() method. It used to filter
     * out integers from String.
     *
     * @param line
     *            String from with integer is to be fetched
     * @return Long representation of String integers
     */
    private static long parseDigits(final String line) {
        // Every digit on the line is joined, so "a1b2" gives 12. A line with no digits, or more
        // than 19 digits, throws NumberFormatException, and a null line throws
        // NullPointerException; getTotalRam catches all of them.
        String digits = "";
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (Character.isDigit(c)) {
                digits += c;
            }
        }
        return Long.parseLong(digits);
    }

    /**
     * This method returns available ram of this device.
     *
     * @param context
     *            Application context to interact with the environment
     * @return The available RAM of this phone in kB
     */
    private static long getAvailableRam(Context context) {
        long availableRam = 0;
        try {
            // Getting the amount of ram available through the MemoryInfo
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                    .ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem is in bytes, and >>10 gives kB, so 524288000 becomes 512000. On failure the
            // value stays 0.
            availableRam = mi.availMem >> 10;
        } catch (Exception e) {
            LogHelper.logException(LOG_TAG, Log.WARN, "OptimizeController: Error : " +
                    "getAvailableRam()", e);
        }
        return availableRam;
    }

    /**
     * This is the implemented method of kill running apps method of optimization
     * phase of whole SDK.
     * The method kills running apps, skipping the packages reported by isForegroundApp,
     * the apps specified by user to be ignored and, unless killSystemApps is set,
     * system applications.
     *
     * Note: This method blocks the thread in which it is called until its job is finished.
     *
     * Calling this method in UI/Main will throw exception, the behavior of this method is
     * to be called in background thread only.
     *
     * @param context
     * The base context of application's component
     *
     * @param appsToIgnore
     *            List of apps package name which is not to be killed.
     *
     * @param killSystemApps
     *            Flag which tells whether application marked as system application even
     *            to be killed or not
     *
     * @throws InterruptedException
     *            The exception will throw when the thread in which this task is being run gets
     *            interrupted among without completing the task.
     */
    static void killRunningApps(Context context, ArrayList<String> appsToIgnore,
                                      boolean killSystemApps) throws InterruptedException {

        // UI-thread calls are rejected up front, because the loop below blocks until every package
        // is handled.
        if(Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new RuntimeException("killRunningApps() must be called from background thread only.");
        }

        // This is resolved only below Honeycomb, the only version that compares it; elsewhere it
        // stays null, and equals(null) is false.
        String homePackageName = null;
        // Getting package name of home app
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                ResolveInfo launcherInfo = context.getPackageManager().resolveActivity(homeIntent,
                        PackageManager.MATCH_DEFAULT_ONLY);
                // A null resolve result throws here, is logged, and leaves homePackageName null.
                // The loop then runs without keeping the launcher.
                homePackageName = launcherInfo.activityInfo.packageName;
            }
            catch (Exception e) {
                LogHelper.logException(LOG_TAG, Log.WARN, "OptimizeController: killRunningApps() : " +
                        "Error getting launcher package name", e);
            }
        }

        LogHelper.log(LOG_TAG, Log.DEBUG, "OptimizeController: killRunningApps() : Started killing apps");

        // Getting running app packages; installed apps are used from N onward
        List<String> runningAppsList = null;
        // From N onward the list holds every installed package, not only the running ones, so each
        // installed app goes through the filters below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            runningAppsList = getRunningAppsLegacy(context);
        } else {
            runningAppsList = getRunningAppPackages(context);
        }

        // A null list ends the call with nothing killed, and the closing log line is not written.
        if (runningAppsList == null) {
            return;
        }

        // Loop through the packages and kill each one that is not skipped
        for (final String packageName : runningAppsList) {

            // Interruption is checked once per package before any work, so a kill already started
            // always finishes. isInterrupted() leaves the flag set when this throws.
            if(Thread.currentThread().isInterrupted()) {
                LogHelper.log(LOG_TAG, Log.DEBUG, "OptimizeController: killRunningApps() : " +
                        "interrupter. Throwing Interrupted exception");
                throw new InterruptedException();
            }

            // The filters run in order: own package, ignore list, system flag, then the legacy
            // keep-list. The first match skips the package, so the SDK's own package is never
            // killed.
            if (isForegroundApp(context, packageName)) {
                continue;
            }

            if (appsToIgnore != null && appsToIgnore.contains(packageName)) {
                continue;
            }

            boolean systemApp = isSystemApp(context, packageName);
            if ((!killSystemApps && systemApp)) {
                continue;
            }

            // Even with killSystemApps, these system packages are kept below Honeycomb
            if (systemApp && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB &&
                    (packageName.equals(homePackageName) ||
                            packageName.equals("com.android.defcontainer") ||
                            packageName.startsWith("com.sec.android.widgetapp") ||
                            packageName.equals("com.android.providers.applications"))) {
                continue;
            }

            killApp(context, packageName);
        }
        LogHelper.log(LOG_TAG, 1, "OptimizeController: killRunningApps() : Done killing " +
                "apps");

    }

    /**
     * Returns the running app's packages on devices below Android N.
     *
     * @param context
     *            Application context to interact with the environment
     * @return List of running app's packages, or null.
     */
    private static List<String> getRunningAppsLegacy(Context context) {
        return AppUtils.getRunningAppsPackageName(context);
    }

    /**
     * This method returns the package names of the installed apps, used from API level 24
     * (Android N) onward.
     *
     * @param context Application context to interact with the environment
     * @return List of installed app's packages.
     * It returns null if the list of installed apps is null.
     */
    private static List<String> getRunningAppPackages(Context context) {
        // A null list from AppUtils is passed on as null, which killRunningApps treats as nothing
        // to do.
        List<ApplicationInfo> appInfos = AppUtils.getInstalledApplications(context);
        if (appInfos == null) {
            return null;
        }
        List<String> packageNames = new ArrayList<>();
        for (ApplicationInfo appInfo : appInfos ) {
            packageNames.add(appInfo.packageName);
        }
        return packageNames;
    }

    /**
     * Method to check if the given app is a system app
     *
     * @param packageName
     *            Package name of the application to be checked for
     * @param context
     *            Context of activity/service which needs to perform this work
     * @return Boolean describing whether the given application is a system app
     * not
     */
    private static boolean isSystemApp(Context context, String packageName) {
        return AppUtils.isSystemApp(context, packageName);
    }

    /**
     * Function to check whether the provided package is the parent of
     * Optimization Core SDK
     *
     * @param packageName
     *            Package name of an App to be checked
     * @param myContext
     *            The context of the caller activity.
     * @return true if the provided app is the parent of Optimization Core SDK,
     *         false otherwise
     */
    private static boolean isForegroundApp(Context myContext, String packageName) {
        return AppUtils.isOwnPackage(myContext, packageName);
    }

    /**
     * This method will stop the given application package.
     *
     * @param context
     *            A Context of the application package implementing this class.
     * @param packageName
     *            Name of the package to be stopped
     */
    private static void killApp(Context context, String packageName) {
        AppUtils.killApp(context, packageName);
    }

}
