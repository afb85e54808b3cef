/*
 * Menu action for the system gallery that, once storage permissions are in place, starts a
 * background AddImagesToVaultTask for the owner fragment and records an analytics event. The task
 * receives the owner's secureCameraMode flag when it is created.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.ResourceUtils;

/**
 * Adds the selected system gallery items to the vault.
 */

  class AddToVaultListener implements MenuActionHandler {

    final SystemGalleryFragment owner;

    AddToVaultListener(SystemGalleryFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onActionSelected(ActionMenuItem item) {

        LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemGallery : startActionMode : Add selected");
        int permissionCheckWriteCard = android.os.Build.VERSION.SDK_INT;
        // Runtime permission checks apply only from Android M on; if either storage permission is
        // missing, the permission state is cleared and nothing is added.
        if (permissionCheckWriteCard >= android.os.Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD")) {
                PermissionUtil.clearPermissionState();
                return;
            }
        }

        AddImagesToVaultTask task = new AddImagesToVaultTask(owner, owner.secureCameraMode);
        // From API 11 the thread pool executor lets this task run alongside other AsyncTasks
        // instead of queuing behind them.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
        
        // Sent as soon as the task starts, before its outcome is known.
        Analytics.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(GalleryVaultResources.analytics_vault_media_added), null);
    }
}
