package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.util.Log;

import com.bratavio.platform.floatingwindow.ui.SwitchItem;

/**
 * Posted by checkWifi for slot 0: sets the new Wi-Fi state and icon on the switch item and
 * refreshes its row, on the UI thread.
 */
class WifiRefreshTask implements Runnable {
	final HomescreenController monitor;
	final SwitchItem state;
	final int newValue;

	WifiRefreshTask(final HomescreenController mon, final SwitchItem newState, final int newValue) {
		this.monitor = mon;
		this.state = newState;
		this.newValue = newValue;
	}

	@Override
	public void run() {
		try {
			state.state = newValue;
			state.icon = SwitchesHelper.tintWifiIcon(this.monitor.owner.get(), state.icon, this.newValue);
			this.monitor.owner.get().presenter.switchesAdapter.updateItem(0);
		} catch (final Exception ex) {
			this.monitor.log(Log.WARN, "Error refreshing wifi", ex);
		}
	}
}
