/*
 * ScrAtFullScreenBlock registers this receiver for its stop, start, pause and resume actions. Only
 * the stop action has an effect: it finishes the block activity given to the constructor. Every
 * other action is just logged.
 */
package com.bratavio.platform.antitheft.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.antitheft.ui.AntiTheftDeviceBlocker;

class BlockScreenReceiver extends BroadcastReceiver {

	final ScrAtFullScreenBlock block;

	BlockScreenReceiver(ScrAtFullScreenBlock block) {
		this.block = block;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		LogHelper.log("AT", 3,"In BlockScreenReceiver");
		if (intent.getAction().equals(AntiTheftDeviceBlocker.stopAction)) {

			LogHelper.log("AT", 3,"In BlockScreenReceiver : ACTION_STOP");
			/**
			 * This is the main call to stop i.e make the activity go away.
			 */
			block.finish();
		}
	}

}
