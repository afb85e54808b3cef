/*
 * Turns a broadcast into UI work for a DataUsageSummaryFragment: each received intent is logged,
 * and a UsageUpdateRunnable built around this receiver is posted to the fragment's activity UI
 * thread.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;

class DbUpdateReceiver extends BroadcastReceiver {

	final DataUsageSummaryFragment owner;

	DbUpdateReceiver(DataUsageSummaryFragment parentRef) {
		this.owner = parentRef;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.log("NETWORK_MONITOR", 1, "DbUpdateReceiver");
		// The broadcast can arrive after the fragment is detached, when getActivity() returns
		// null; the update is then dropped.
		if (owner.getActivity() != null) {
			owner.getActivity().runOnUiThread(new UsageUpdateRunnable(this));
		}
	}

}
