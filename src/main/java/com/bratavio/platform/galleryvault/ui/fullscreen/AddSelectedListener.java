/*
 * Handles the "add selected" menu action of the system folders screen. It first checks storage
 * access, then starts AddImagesToVaultTask2 in the background with the fragment and its
 * secureCameraMode flag, then sends an analytics event.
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

class AddSelectedListener implements MenuActionHandler
{
	final SystemFoldersFragment fragment;
	
	AddSelectedListener(SystemFoldersFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem actionMenuItem)
	{
		LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders : startActionMode : Add selected");

		// Runtime permissions exist only from API 23, so older devices skip this check; all three
		// names, including the custom SD-card one, must be granted.
		if (Build.VERSION.SDK_INT >= 23 && !PermissionUtil.hasAllPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				"L_WRITE_SD_CARD"))
		{			
			// No task is started on this branch; the selection is left unprocessed.
			PermissionUtil.clearPermissionState();
		}
		else
		{			
			AddImagesToVaultTask2 task = 
					new AddImagesToVaultTask2(fragment, fragment.secureCameraMode);

			// From API 11, execute() runs tasks one after another on a single thread, so the pool
			// executor lets this run alongside other tasks.
			if (Build.VERSION.SDK_INT >= 11)
			{
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				task.execute();
			}

			// Sent as soon as the task is started, not after it completes.
			Analytics.getInstance().sendEvent("Vault",
					"Functionality",
					ResourceUtils.getString(GalleryVaultResources.analytics_vault_media_added),
					null);
		}
	}
	
}
