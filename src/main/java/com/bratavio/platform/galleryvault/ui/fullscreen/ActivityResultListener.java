/*
 * Runs when the delete action is picked from the vault gallery menu, passing the fragment's
 * requestDeleteMedia value to its requestPermission call before any deletion.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

/**
 * Deletes the selected media once the storage permissions are granted.
 */
class ActivityResultListener implements MenuActionHandler
{
	final VaultGalleryFragment fragment;
	
	ActivityResultListener(VaultGalleryFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem actionMenuItem)
	{
		// When requestPermission returns false, the action ends here and nothing is deleted.
		if(fragment.requestPermission(fragment.requestDeleteMedia) == true)
		{
			fragment.deleteSelected();
		}
	}
}
