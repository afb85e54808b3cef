/*
 * Opens briefly to set its window brightness from the BRIGHTNESS extra, keeps the screen on, then
 * closes itself after 50 ms through RefreshScreenFinisher.
 */
package com.bratavio.platform.battery.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class ScrRefreshScreen extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras, or this call fails on a null Bundle.
		int newBrightness = extras.getInt("BRIGHTNESS");
		WindowManager.LayoutParams pLayoutParams = getWindow().getAttributes();
		// The extra is a percentage scaled to the window's 0 to 1 range, so 20 becomes 0.2.
		pLayoutParams.screenBrightness = (float) newBrightness/100f;
		pLayoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setAttributes(pLayoutParams);
		// The Handler is created on the UI thread, so the finisher runs there.
		new Handler().postDelayed(new RefreshScreenFinisher(this), 50);
    }


	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
}
