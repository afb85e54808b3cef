/*
 * Handles the add-to-vault menu action by checking storage permissions first. If a permission
 * request is needed, it starts that request with code 1001. Otherwise it adds the selected files
 * straight away.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;

/**
 * Adds the selected items to Document Vault.
 */
class StarSelectionListener implements MenuActionHandler {
    final FileBrowserFragment2 fragment;

    StarSelectionListener(FileBrowserFragment2 fileListActivity) {
        fragment = fileListActivity;
    }

    @Override
    public void onActionSelected(ActionMenuItem qhMenuItem) {
        LogHelper.log("CAT_DOCUMENT_VAULT", 3, "starSelectionMode: Add selected item.");
        // Mode 0 marks a request-1001 result as belonging to the add action, while the adapter's
        // item-click path sets 1 for the same code.
        fragment.mode = 0;
        // Denied permissions are kept on the fragment so they remain available once the permission
        // activity returns.
        fragment.extensionFilter = PermissionUtil.getDeniedPermissions(fragment.getHostActivity(), DocumentVaultUtils.getStoragePermissions());

        //launch intent to ask permission....----(read external storage)...
        Intent intent = DocumentVaultUtils.getFragmentIntent(fragment.getHostActivity(), fragment.extensionFilter);
        // A null intent means nothing needs requesting.
        if (intent != null) {
            fragment.startActivityForResult(intent, 1001);
        } else {//if no permission needed..
            fragment.addFilesToVault();
        }
    }
}
