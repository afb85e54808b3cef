/*
 * Handles the restore menu action of the vault contacts fragment. On Marshmallow or later it first
 * checks the contacts and call permission group. If any of those permissions are denied, it opens
 * the permission wizard and stops. Otherwise it opens the fragment's restore confirmation dialog
 * and records an analytics event.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.os.Bundle;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.privacyprotection.PermissionGroups;
import com.bratavio.platform.privacyprotection.StringRes;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Callback handler for the vault contact restore action.
 * 
 */
class RestoreCallback implements MenuActionHandler {

  final VaultContactsFragment owner;

  RestoreCallback(VaultContactsFragment owner) {
    this.owner = owner;
  }

  @Override
  public void onActionSelected(ActionMenuItem item) {
    // For marshmallow OS, look if all required permissions are available; if not show permission request dialog;
    if (DeviceInfo.isMarshmallowOrLater()) {
      ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(owner.getHostContext(),
          PermissionGroups.contactsAndCallPermissions);
      // A null list and an empty list both mean nothing is missing, so the flow falls through to
      // the confirm dialog.
      if ((deniedPermissions != null) && (!deniedPermissions.isEmpty())) {
        Intent i = PermissionUtil.createPermissionWizardIntent(owner.getHostContext());
        Bundle args = new Bundle();
        args.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
        // The denied list travels inside a nested bundle under this extra key, and request code
        // 101 identifies the wizard's result when it returns to the fragment.
        i.putExtra("EXTRA_FRAGMENT_ARGS", args);
        owner.startActivityForResult(i, 101);
        return;
      }
    }
    // Permissions available, proceed to the confirm dialog
    owner.showConfirmDialog(true /* restore */);
    // The event is sent when the confirm dialog is shown, not when a restore completes, and is
    // skipped whenever the permission wizard is launched instead.
    AnalyticsTracker.getInstance().sendEvent(
        "Vault",
        "Functionality",
        ResourceUtils.getString(StringRes.analytics_vault_contact_restored),
        null);

  }

}
