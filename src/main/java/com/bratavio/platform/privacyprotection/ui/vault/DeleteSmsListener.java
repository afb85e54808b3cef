/*
 * Handles a menu action by deleting the SMS entries currently selected in its
 * PrivateSmsLogsFragment, then sending a Vault analytics event.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.privacyprotection.StringRes;

class DeleteSmsListener implements MenuActionHandler {

    final PrivateSmsLogsFragment owner;

    DeleteSmsListener(final PrivateSmsLogsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onActionSelected(final ActionMenuItem menuItem) {
        // Deletion runs first, so the event is sent only if deleteSelectedSms returns without
        // throwing.
        owner.deleteSelectedSms();
        Analytics
                .getInstance()
                .sendEvent("Vault", "Functionality",
                        ResourceUtils.getString(StringRes.analytics_vault_delete_sms), null);
    }
}
