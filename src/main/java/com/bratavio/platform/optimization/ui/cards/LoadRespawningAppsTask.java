/*
 * Looks up the packages that OptimizeFacade returns for type 4 and turns each one into an AppInfo
 * with its label and icon. Each AppInfo goes to a RespawningAppsCard as soon as it is built. The
 * card's addListItem therefore runs on the UI thread once per app, and rows appear one by one. The
 * card is held weakly, and any app published after the card is gone is dropped.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.content.Context;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.sdk.optimization.OptimizeFacade;

import java.lang.ref.WeakReference;
import java.util.Set;

class LoadRespawningAppsTask extends AsyncTask<Void, AppInfo, Void> {

    WeakReference<RespawningAppsCard> listenerRef;

    public LoadRespawningAppsTask(RespawningAppsCard listener) {
        listenerRef = new WeakReference<RespawningAppsCard>(listener);
    }

    @Override
    protected Void doInBackground(Void... params) {
        LogHelper.log("OPTIMIZATION", 1,
                "RespawningAppsCard: load apps task: do in back");
        Context context = ApplicationManager.getAppContext();
        java.util.List<String> respawningApps = OptimizeFacade
                .getAppsByType(
                        ApplicationManager.getAppContext(),
                        4);

        for (String pak : respawningApps) {
            // Cancellation is checked before each package, so a cancelled task stops between apps
            // and does not publish the rest.
            if (this.isCancelled()) {
                LogHelper
                        .log("OPTIMIZATION", 1,
                                "RespawningAppsCard: load apps task cancelled");
                return null;
            }

            CharSequence label = OptimizationHelper.getAppLabel(context, pak);
            if (label == null) {
                LogHelper
                        .log("OPTIMIZATION", 5,
                                "RespawningAppsCard: Cannot get the app name of : "
                                        + pak);
                // When no label is available, the package name itself is shown.
                label = pak;
            }

            AppInfo info = new AppInfo();
            info.packageName = pak;
            info.label = label;
            info.icon = OptimizationHelper.getAppIcon(context, pak);

            LogHelper.log("OPTIMIZATION", 1,
                    "RespawningAppsCard: Top respawning app: name="
                            + info.label);

            publishProgress(info);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(AppInfo... values) {
        notifyAppAdded(values);
    }

    protected void notifyAppAdded(AppInfo... values) {
        // Only the first value is read because doInBackground publishes exactly one AppInfo per
        // call.
        if (listenerRef.get() != null) {
            listenerRef.get().addListItem(values[0]);
        }
    }
}
