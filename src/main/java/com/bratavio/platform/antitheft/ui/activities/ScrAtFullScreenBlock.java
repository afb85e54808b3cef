/*
 * Full-screen activity that stays up while the phone is marked blocked. It closes at once when
 * AntitheftSettings says the phone isn't blocked. Otherwise it registers a BlockScreenReceiver,
 * which finishes the activity when the stop action arrives, and onDestroy unregisters that
 * receiver.
 */
package com.bratavio.platform.antitheft.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.backend.atqueue.AntitheftSettings;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;

public class ScrAtFullScreenBlock extends Activity {


	private BlockScreenReceiver blockReceiver;


	/**
	 * This function creates the intent filter and returns the instantiated one.
	 */
	private final static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(AntiTheftDeviceBlocker.stopAction);
		filter.addAction(AntiTheftDeviceBlocker.startAction);
		filter.addAction(AntiTheftDeviceBlocker.pauseAction);
		filter.addAction(AntiTheftDeviceBlocker.resumeAction);
		return filter;
	}

	@Override
	public void onCreate(Bundle icicle) {

		super.onCreate(icicle);

		// It should be always in potrait mode.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		// When the phone isn't blocked, no receiver is registered, so blockReceiver stays null and
		// onDestroy skips the unregister.
		if(!AntitheftSettings.getInstance().isPhoneBlocked()){

			finish();
		}
		else{

			LogHelper.log("AT", 1,"In ScrAtFullScreenBlock : oncreate");

			blockReceiver = new BlockScreenReceiver(ScrAtFullScreenBlock.this);
			final IntentFilter intentfilter = createIntentFilter();
			// Android 13 and later take an export flag. RECEIVER_NOT_EXPORTED keeps broadcasts
			// from other apps from reaching this receiver.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(blockReceiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(blockReceiver, intentfilter);
			}
		}

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the early-finish path, where nothing was registered and
		// unregisterReceiver would throw IllegalArgumentException.
		if (blockReceiver != null) {
			unregisterReceiver(blockReceiver);
			blockReceiver = null;
		}
	}




}
