/*
 * Handles the Add action of the vault contacts menu. On Marshmallow or later it first checks the
 * contacts and call permission group, and if any are denied it launches the permission wizard for
 * just those and stops. Otherwise it opens the fragment's password-protected screen.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.privacyprotection.PermissionGroups;

import java.util.ArrayList;

class AddContactMenuListener implements MenuActionHandler {
    final VaultContactsFragment fragment;

    AddContactMenuListener(VaultContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {
        LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "FrgPPVaultContacts : insertAddMenuItem(): Add clicked");
        if (DeviceInfo.isMarshmallowOrLater()) {
            ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(fragment.getActivity(), PermissionGroups.contactsAndCallPermissions);
            // A null or empty list means no permission in the group is denied, so control falls
            // through to the protected screen.
            if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                Intent permissionDialogIntent = PermissionUtil.createPermissionWizardIntent(fragment.getActivity());
                final Bundle extras = new Bundle();
                extras.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
                permissionDialogIntent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
                // The wizard's result comes back to the fragment under request code 102, and the
                // return means the protected screen is not opened on this click.
                fragment.startActivityForResult(permissionDialogIntent, 102);
                return;
            }
        }
        fragment.openPasswordProtectedScreen();
    }
}
