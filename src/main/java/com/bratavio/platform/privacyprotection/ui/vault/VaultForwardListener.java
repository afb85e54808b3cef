/*
 * Menu action that asks the owning `PrivateSmsLogsFragment` to forward its selected SMS messages,
 * then sends a "Vault" functionality analytics event. Forwarding runs before the event is logged.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;

class VaultForwardListener implements MenuActionHandler {

	final PrivateSmsLogsFragment owner;

	VaultForwardListener(PrivateSmsLogsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onActionSelected(ActionMenuItem item) {
		owner.forwardSelectedSms();
		AnalyticsTracker.getInstance().sendEvent(
				"Vault", "Functionality",
				ResourceUtils.getString(StringRes.analytics_vault_forward_sms), null);
	}

}
