package com.bratavio.platform.battery.ui.activities;

/**
 * Finishes the given refresh screen when run, passing zero transitions so it closes without
 * animation.
 */
class RefreshScreenFinisher implements Runnable
{
	final ScrRefreshScreen screen;
	
	RefreshScreenFinisher(ScrRefreshScreen screen)
	{
		this.screen = screen;
	}
	
	@Override
	public void run()
	{
		screen.finish();
		screen.overridePendingTransition(0, 0);
	}
}
