/*
 * Handles the clear-conversations menu action for a PrivateSmsLogsFragment. When the fragment's
 * adapter has at least one item, it starts a ClearSmsLogsTask, on the thread pool from Honeycomb
 * on and with plain execute before that. Otherwise it only shows a short toast. The analytics
 * event is sent in both cases.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

/**
 * Launched when users clicks on clear conversation menu item.
 */
class ClearConversationsAction implements MenuActionHandler {

	final PrivateSmsLogsFragment fragment;

	ClearConversationsAction(PrivateSmsLogsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem actionMenuItem) {
		LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "clear conversations clicked");
		// A null item list is treated like an empty one and leads to the toast.
		if (fragment.adapter.items != null && fragment.adapter.items.size() > 0) {
			ClearSmsLogsTask task = new ClearSmsLogsTask(fragment);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		} else
			UiUtils.makeToast(StringRes.error_pp_no_conversations_to_delete, Toast.LENGTH_SHORT);

		GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality",
				ResourceUtils.getString(StringRes.analytics_vault_clear_conversation), null);
	}
}
