/*
 * Forwards each broadcast's action string, with its context, to AppAccessManager.onScreenEvent.
 */
package com.bratavio.sdk.appaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SystemEventReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AppAccessManager.onScreenEvent(context, intent.getAction());
	}
}
