/*
 * Builds app entries on a background thread and hands each one to an UninstallAppsCard as soon as
 * it is ready. doInBackground walks the package names from DbRamUsage.getTopRamConsumingApps(4)
 * and looks up each one's label, RAM and icon. It publishes each entry one at a time.
 * onProgressUpdate runs on the UI thread and forwards that single entry to the card through a weak
 * reference.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.db.DbRamUsage;

import java.lang.ref.WeakReference;

class AppLoadTask extends AsyncTask<Void, AppInfo2, Void> {
    /**
     * Weak so a running task does not keep the card alive; once the card is collected, delivery
     * does nothing.
     */
    WeakReference<UninstallAppsCard> cardRef;

    public AppLoadTask(UninstallAppsCard card) {
        cardRef = new WeakReference<UninstallAppsCard>(card);
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogHelper.log("OPTIMIZATION", 1,
                "UninstallAppsCard: load apps task: do in back");
        Context context = ApplicationManager.getAppContext();
        // Cancellation is checked before each package, so a cancel stops the loop before the next
        // lookup but lets the current entry finish.
        for (String appName : DbRamUsage.getTopRamConsumingApps(4)) {
            if (isCancelled()) {
                LogHelper.log("OPTIMIZATION", 1,
                        "UninstallAppsCard: load apps task cancelled");
                break;
            }
            CharSequence appLabel = OptimizationHelper.getAppLabel(context, appName);
            // Packages with no label are skipped and never published.
            if (appLabel != null) {
                AppInfo2 appInfo = new AppInfo2();
                appInfo.packageName = appName;
                appInfo.label = appLabel;
                appInfo.ramKb = DbRamUsage.getRamUsage(appName);
                appInfo.icon = OptimizationHelper.getAppIcon(context,
                        appName);
                LogHelper.log("OPTIMIZATION", 1,
                        "UninstallAppsCard: Top ram consuming app: name=" + appInfo.label +
                                ", Ram [KB]=" + appInfo.ramKb);
                publishProgress(appInfo);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(AppInfo2... values) {
        deliverAppInfo(values);
    }

    protected void deliverAppInfo(AppInfo2... result) {
        if (cardRef.get() != null) {
            // Each publishProgress call passes exactly one entry, so only result[0] is read.
            cardRef.get().addListItem(result[0]);
        }
    }
}
