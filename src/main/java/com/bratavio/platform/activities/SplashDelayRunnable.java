/*
 * Waits about a second on its own thread, then opens the dashboard through the splash screen.
 */
package com.bratavio.platform.activities;

import com.bratavio.lib.logging.LogHelper;

class SplashDelayRunnable implements Runnable
{
	final ScrSplashScreen splashScreen;

	SplashDelayRunnable (ScrSplashScreen activity)
	{
		this.splashScreen = activity;
	}

	@Override
	public void run()
	{
		try
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException ex)
		{
			// An interrupt only ends the wait early. It is logged, and the dashboard is still
			// launched.
			LogHelper.logException("DASHBOARD_UI", 5, "splash screen", ex);
		}
		this.splashScreen.launchDashboard();
	}
}
