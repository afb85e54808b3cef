/*
 * Handles the clear-all-call-logs menu action for PrivateCallLogsFragment: with no logs it shows a
 * toast, and otherwise it starts ClearLogsTask in the background.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

class LocationRequestCallback implements MenuActionHandler {
	final PrivateCallLogsFragment owner;

	LocationRequestCallback(PrivateCallLogsFragment privateCallLogsFragment) {
		owner = privateCallLogsFragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem actionMenuItem) {
		LogHelper.log("PRIVACY PROTECTION", 1, "Clear all logs clicked");
		if (owner.adapter.callLogs == null || owner.adapter.callLogs.size() <= 0) {
			UiUtils.makeToast(StringRes.error_pp_no_call_logs_to_delete, 0);
		} else if (Build.VERSION.SDK_INT >= 11) {
			new ClearLogsTask(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			new ClearLogsTask(owner).execute(new Void[0]);
		}
		// The analytics event is sent on every selection, including when there was nothing to
		// delete.
		GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",
				ResourceUtils.getString(StringRes.analytics_vault_clear_call_logs), null);
	}
}
