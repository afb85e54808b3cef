/*
 * Routes an SMS menu action. When SMS is supported and this app is not the default SMS app, it
 * stores the current default package and asks for the default role with request code 111. In every
 * other case it runs the fragment's action 1 directly.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.MenuActionHandler;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;

class DefaultSmsListener implements MenuActionHandler
{
	final ContactSmsFragment fragment;

	DefaultSmsListener(ContactSmsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onActionSelected(ActionMenuItem item)
	{
		boolean smsSupported = this.fragment.defaultSmsHelper.isSmsSupported();
		if(smsSupported)
		{
			if(this.fragment.defaultSmsHelper.isDefaultSmsApp())
			{
				this.fragment.handleMenuAction(1);
			}
			else
			{
				DefaultSmsAppHelper.defaultSmsPackage = this.fragment.defaultSmsHelper.getDefaultSmsPackage();
				this.fragment.defaultSmsHelper.requestDefaultSmsApp(this.fragment, 111);
			}
		}
		else
		{
			this.fragment.handleMenuAction(1);
		}
	}
}
