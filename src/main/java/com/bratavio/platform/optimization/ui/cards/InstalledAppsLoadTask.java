/*
 * Builds the list of installed apps off the UI thread and feeds it to an InstalledAppsFragment one
 * item at a time. doInBackground takes a snapshot of running apps with their memory, then walks
 * the installed apps. It turns each listable app into an AppItem through createAppInfo and
 * publishes it, and onProgressUpdate inserts each item into the fragment in sorted position. The
 * fragment is held weakly, so updates and the final clearAppLoadTask call are dropped once it is
 * gone. Cancellation is checked before the list is fetched and before every app.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.version.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.db.DbRamUsage;
import com.bratavio.platform.optimization.db.LeastUsedAppsDb;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Loads list of installed apps in asynchronous manner and posts progressive
 * updates to the {@link InstalledAppsFragment} fragment.
 */
class InstalledAppsLoadTask extends AsyncTask<Void, AppItem, Void> {
    private WeakReference<InstalledAppsFragment> fragment;
    private Comparator<AppItem> comparator = new DescendingComparator();

    public InstalledAppsLoadTask(InstalledAppsFragment fragment) {
        this.fragment = new WeakReference<InstalledAppsFragment>(fragment);
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogHelper.log("OPTIMIZATION",
                1, "InstalledAppsList: load apps do in background");

        Context context = ApplicationManager.getAppContext();

        // The map is taken once and reused for every app rather than queried per package.
        HashMap<String, Long> runningAppRamInfoMap = OptimizationHelper.getRunningAppsWithMemory(context, true);

        if (isCancelled()) {
            LogHelper.log("OPTIMIZATION",
                    5, "InstalledAppsList: load apps task cancelled");
            return null;
        }
        java.util.List<ApplicationInfo> appsList = OptimizationHelper.getInstalledApps(context);
        for (ApplicationInfo app : appsList) {
            if (isCancelled()) {
                LogHelper.log("OPTIMIZATION",
                        5, "InstalledAppsList: load apps task cancelled 2");
                return null;
            }

            AppItem appItem = createAppInfo(context, app.packageName, runningAppRamInfoMap);
            if (appItem != null) {
                // Each item is published as soon as it is built, so the fragment fills in
                // progressively; a null result means the app was skipped.
                publishProgress(appItem);
                // The pause only follows items with a positive sizeBytes, so items at zero are
                // published back to back.
                if (appItem.sizeBytes > 0) {
                    // Pause briefly between updates
                    SystemClock.sleep(130);
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(AppItem... values) {
        LogHelper.log("OPTIMIZATION",
                1, "InstalledAppsList: load apps task publish progress");
        if (fragment.get() == null) {
            LogHelper.log("OPTIMIZATION",
                    1, "InstalledAppsList: fragment is null");
            return;
        }
        // publishProgress is always called with exactly one item, so only values[0] is read.
        fragment.get().insertSortedItem(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        LogHelper.log("OPTIMIZATION",
                1, "InstalledAppsList: load apps task post exec");
        if (fragment.get() == null) {
            LogHelper.log("OPTIMIZATION",
                    1, "InstalledAppsList: fragment is null");
            return;
        }
        // AsyncTask runs onPostExecute only for a task that was not cancelled, so a cancelled load
        // never reaches this call.
        fragment.get().clearAppLoadTask();
    }

    /**
     * Returns null for running or hidden apps. Otherwise it uses the package name when no label is
     * found, takes RAM from the running-apps map and, when that gives zero, from DbRamUsage, and
     * reads the usage count from LeastUsedAppsDb.
     */
    static AppItem createAppInfo(Context context, String pkg, HashMap<String, Long> ramMap) {
        // Skip apps that are not to be listed
        if (OptimizationHelper.isAppRunning(context, pkg) || OptimizationHelper.isAppHidden(context, pkg)) {
            return null;
        }

        LogHelper.log("OPTIMIZATION",
                1, "InstalledAppsList: load apps task: app package=" + pkg);

        CharSequence name = OptimizationHelper.getAppLabel(context, pkg);
        if (name == null) {
            name = pkg;
        }

        LogHelper.log("OPTIMIZATION",
                1, "InstalledAppsList: load apps task: app name=" + name);

        long ramUsed = getRamUsage(ramMap, pkg);
        // A zero from the map counts as absent, so a package that is missing from the map or
        // mapped to 0 falls back to the stored figure. For example, a map entry of 2048 gives
        // 2048, while no entry gives whatever DbRamUsage returns.
        if (0L != ramUsed) {
            LogHelper.log("OPTIMIZATION",
                    1, "InstalledAppsList: load apps task: " +
                            "app ram usage from running app=" + ramUsed);
        } else {
            ramUsed = DbRamUsage.getRamUsage(pkg);

            LogHelper.log("OPTIMIZATION", 1,
                    "InstalledAppsList: load apps task: app ram usage" + " from database =" + ramUsed);
        }

        long timesUsed = LeastUsedAppsDb.getUsageCount(pkg);
        LogHelper.log("OPTIMIZATION",
                1, "InstalledAppsList: load apps task: app no of times used=" + timesUsed);

        AppItem appItem = new AppItem(pkg, name.toString(), ramUsed, timesUsed);

        return appItem;

    }

    private static long getRamUsage(HashMap<String, Long> ramMap, String pkg) {
        long ramUsed = 0L;
        // A null map, a blank package name or a missing key each yield 0, which makes
        // createAppInfo fall back to the database.
        if (ramMap != null && !StringUtils.isBlank(pkg) && ramMap.containsKey(pkg)) {
            ramUsed = ramMap.get(pkg);
        }
        return ramUsed;
    }
}
