/*
 * For permission types 0 to 7, fetches each type's report list on a worker thread and publishes
 * its size together with the type. On the main thread, each update writes a no-app, one-app or
 * counted label into the settings row whose id equals the type, then refreshes that row.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.privacyadvisor.AnalyticsRanges;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.privacy.AppPermissionRecord;
import com.bratavio.sdk.privacy.PrivacyAdvisor;

import java.util.List;

/* Counts the apps using each permission type and updates the matching settings rows. */
class PermissionCountTask extends AsyncTask<Void, Integer, Void> {
    final PrivacyAdvisorFragment owner;

    public PermissionCountTask(PrivacyAdvisorFragment owner) {
        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            int permissionType = 0;
            // One try wraps the whole loop, so an exception for one type also skips all later
            // types.
            while (permissionType < 8) {
                List<AppPermissionRecord> appsList = PrivacyAdvisor.getReports(2, permissionType);
                // A null list publishes nothing, leaving that row's text unchanged.
                if (appsList != null) {
                    publishProgress(new Integer[]{Integer.valueOf(appsList.size()), Integer.valueOf(permissionType)});
                }
                permissionType++;
            }
        } catch (Exception e) {
            LogHelper.log("PRIVACY ADVISOR", 5, "PASettings -> doInBackground() exception: " + e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            // values[0] is the count and values[1] the permission type, which also serves as the
            // adapter item id; if that id does not name a StringSettingItem, the exception is
            // caught and logged and no row is refreshed.
            int cnt = 0;
            if (values[0] != null) {
                cnt = values[0].intValue();
            }
            String msg;
            // For example, 0 gives the no-apps label, 1 the one-app label, and 5 the counted label
            // formatted with 5.
            if (cnt < 1) {
                msg = ResourceUtils.getString(AnalyticsRanges.lbl_no_apps_using_permission);
            } else if (cnt == 1) {
                msg = ResourceUtils.getFormattedString(AnalyticsRanges.lbl_one_app_using_permission, Integer.valueOf(cnt));
            } else {
                msg = ResourceUtils.getFormattedString(AnalyticsRanges.lbl_cnt_apps_using_permission, Integer.valueOf(cnt));
            }

            ((StringSettingItem) this.owner.adapter.findItemById(values[1].intValue())).text2 = msg;
            this.owner.adapter.notifyItemChanged(this.owner.adapter.indexOfId(values[1].intValue()));
        } catch (Exception e) {
            LogHelper.log("PRIVACY ADVISOR", 5, "PASettings -> onProgressUpdate() exception: " + e);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        onFinished(result);
    }

    protected void onFinished(Void result) {
    }
}
