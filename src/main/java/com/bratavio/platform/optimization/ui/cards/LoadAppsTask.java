/*
 * Loads the saved list of uninstalled apps off the UI thread and feeds them into
 * UninstallAppListFragment one at a time. doInBackground reads the records from
 * OptUninstalledAppsDb, publishes each package still absent from the device, and deletes records
 * for packages that are installed again. onProgressUpdate hands each published pair to the
 * fragment's addItem, and onPostExecute asks the fragment to refresh its empty state. The fragment
 * is held only weakly, so the task never keeps it alive, and each step skips its work once the
 * fragment has been collected.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.optimization.db.AppUsageRecord;
import com.bratavio.platform.optimization.db.OptUninstalledAppsDb;
import com.bratavio.platform.utils.AppInfo2;

import java.lang.ref.WeakReference;
import java.util.List;

class LoadAppsTask extends AsyncTask<Void, StringPair, Void> {
    private WeakReference<UninstallAppListFragment> fragmentRef;

    public LoadAppsTask(UninstallAppListFragment uninstallAppListFragment) {
        fragmentRef = new WeakReference<>(uninstallAppListFragment);
    }

    @Override
    protected void onPreExecute() {
        UninstallAppListFragment uninstallAppListFragment;

        uninstallAppListFragment = fragmentRef.get();
        if (uninstallAppListFragment == null) {
            return;
        }
    }

    protected Void doInBackground(Void... voids) {

        // If the fragment is already gone, the database is neither read nor pruned.
        if (fragmentRef.get() != null) {
            List<AppUsageRecord> lstUninstalledApps = OptUninstalledAppsDb.getUninstalledApps();
            if (lstUninstalledApps != null) {
                if (!lstUninstalledApps.isEmpty()) {
                    for (AppUsageRecord record : lstUninstalledApps) {

                        String pkgName = record.getPackageName();
                        String appName = record.getAppName();


                        AppInfo2 appInfo = new AppInfo2(pkgName);
                        // A package that no longer resolves is still uninstalled, so it is listed;
                        // one that resolves was reinstalled, so its stale record is dropped from
                        // the database instead of being shown.
                        if (appInfo.isNotFound()) {
                            UninstallAppListFragment current = fragmentRef.get();
                            if (current != null) {
                                StringPair appName1 = new StringPair(current, appName, pkgName);
                                publishProgress(appName1);
                            }
                        } else {
                            LogHelper.log("OPTIMIZATION", 3, "Uninstall App List: App already installed hence removing");
                            OptUninstalledAppsDb.removeUninstalledApp(pkgName);
                        }

                    }
                } else {
                    LogHelper.log("OPTIMIZATION", 3, "Uninstall App List: Is empty");
                }
            }
        }

        return null;
    }

    /**
     * Each publishProgress call above passes exactly one pair, so only the first element is read.
     */
    protected void onProgressUpdate(StringPair... apps) {
        if (fragmentRef.get() != null) {
            fragmentRef.get().addItem(apps[0]);
        }

    }

    @Override
    protected void onPostExecute(Void result) {
        // Not reached if the task was cancelled, since AsyncTask then calls onCancelled instead.
        finishLoad(result);
    }

    protected void finishLoad(Void result) {

        UninstallAppListFragment current = fragmentRef.get();
        if (current != null) {
            current.refreshOnUiThread();
        }

    }
}
