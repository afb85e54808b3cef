/*
 * Action-menu handler that asks the private SMS fragment to copy its selected messages and then
 * records a vault copy-SMS analytics event.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;

class CopySmsListener implements MenuActionHandler {
    final PrivateSmsLogsFragment fragment;

    CopySmsListener(PrivateSmsLogsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {
        this.fragment.copySelectedSms();
        // The event is sent each time the action is selected, after copySelectedSms returns, with
        // no check of what was copied.
        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_copy_sms), null);
    }
}
