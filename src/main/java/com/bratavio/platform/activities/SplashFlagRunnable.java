/*
 * Posted from the splash screen's onCreate through a main-thread Handler to run about a second
 * later. It sets FLAG_FORCE_NOT_FULLSCREEN on the splash window and ignores any exception this
 * throws.
 */
package com.bratavio.platform.activities;

import android.view.WindowManager;

class SplashFlagRunnable implements Runnable
{
	final ScrSplashScreen splashScreen;

	SplashFlagRunnable (ScrSplashScreen activity)
	{
		this.splashScreen = activity;
	}

	@Override
	public void run()
	{
		try
		{
			this.splashScreen.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		catch (Exception ex)
		{
		}
	}
}
