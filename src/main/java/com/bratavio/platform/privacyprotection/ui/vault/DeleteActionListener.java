/*
 * Action-menu handler that calls the vault contacts fragment's showConfirmDialog with false and
 * logs a contact-deleted analytics event.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;

class DeleteActionListener implements MenuActionHandler {
    final VaultContactsFragment fragment;

    DeleteActionListener(VaultContactsFragment vaultContactsFragment) {
        this.fragment = vaultContactsFragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {
        this.fragment.showConfirmDialog(false);
        // The event is sent right after showConfirmDialog returns, without waiting on any outcome
        // of that call.
        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_contact_deleted), null);
    }
}
