package com.bratavio.platform.activities;

import com.bratavio.platform.ApplicationManager;

class MenuSetupRunnable implements Runnable
{
	final ScrMenuActivity activity;

	MenuSetupRunnable(ScrMenuActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		// The notifiers on 39 and 6 are removed before the adapter refresh and added again after it, with
		// the same 1000 and 0 arguments.
		ApplicationManager.getInstance().removeNotifier(39, this.activity, 1000);
		ApplicationManager.getInstance().removeNotifier(6, this.activity, 0);
		if (this.activity.menuAdapter != null)
		{
			this.activity.menuAdapter.refresh();
		}
		ApplicationManager.getInstance().addNotifier(39, this.activity, 1000);
		ApplicationManager.getInstance().addNotifier(6, this.activity, 0);
	}
}
