/*
 * Handles the positive button of the manual add-number dialog for the vault. It reads the typed
 * number and checks the private-contact limit. Only a classification result of 1 makes the host
 * fragment start its add task; any other result is shown as a toast.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.privacyprotection.privatesms.PrivacyProtectionHelper;
import com.bratavio.platform.privacyprotection.ui.dialogs.AddNumberFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

class AddContactCallback implements ButtonListener {
    final AddContactToVaultFragment host;

    AddContactCallback(AddContactToVaultFragment addContactToVaultFragment) {
        this.host = addContactToVaultFragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        String number = ((AddNumberFragment) dialog).getNumber();
        // A null or empty number returns false before any limit check, toast or analytics event;
        // every other path returns true.
        if (number == null || number.length() <= 0) {
            return false;
        }
        if (PrivacyProtectionHelper.isPrivateContactLimitReached(0)) {
            // The limit message is formatted with the number 50 as its only argument.
            UiUtils.makeToast(String.format(this.host.getString(StringRes.error_pp_private_contact_max_limit_reached), new Object[]{Integer.valueOf(50)}), 0);
        } else {
            int result = PrivacyProtectionHelper.classifyPhoneNumber(number);
            if (1 != result) {
                UiUtils.makeToast(PrivacyProtectionHelper.getDndMessage(result), 0);
            } else {
                this.host.startAddTask(number);
            }
            // Sent whenever the limit is not reached, whether or not classification let the number
            // through to the add task.
            GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(StringRes.analytics_vault_contact_added_manually), null);
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return false;
    }
}
