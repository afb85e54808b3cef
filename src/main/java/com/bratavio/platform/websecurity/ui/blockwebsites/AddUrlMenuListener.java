/*
 * Action menu handler that, when its item is selected, logs the tap and asks the fragment given at
 * construction to open the dialog for adding a URL.
 */
package com.bratavio.platform.websecurity.ui.blockwebsites;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;

/**
 * Listener for add URL menu action
 */
class AddUrlMenuListener implements MenuActionHandler
{
	final ExcludedWebsitesFragment fragment;

	AddUrlMenuListener(ExcludedWebsitesFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem item)
	{
		LogHelper.log("PRIVACY PROTECTION", 1, "Add URL menu clicked");
		fragment.showAddUrlDialog();
	}
}
