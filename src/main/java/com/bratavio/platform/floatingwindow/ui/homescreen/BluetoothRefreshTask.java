package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.util.Log;
import com.bratavio.platform.floatingwindow.ui.SwitchItem;

/**
 * Posted by checkBluetooth for slot 1. updateSwitch(1) must name the same slot that checkBluetooth
 * reads with getSwitchItem(1).
 */
class BluetoothRefreshTask implements Runnable {
	/** task will have a reference of owning thread. */
	final HomescreenController monitor;
	
	/** bluetooth switch item to update. */
	final SwitchItem state;
	
	/** new value of state. */
	final int newValue;
	
	/**
	 * Custom ctor - will create new object and also set reference of owning thread object.
	 *
	 * @param newState - switch item to update
	 * @param newValue - new value of switch item state
	 */
	BluetoothRefreshTask(final HomescreenController mon, final SwitchItem newState,
			final int newValue) {
		this.monitor = mon;
		this.state = newState;
		this.newValue = newValue;
	}
	
	/**
	 * set new state to bluetooth switch and notify view to refresh bluetooth state.
	 */
	@Override
	public void run() {
		try {
			// Update bluetooth state and icon of item
			state.state = newValue;
			// The state is written before the tint call, so if tinting throws, the item keeps the
			// new state with the old icon.
			state.icon = SwitchesHelper.tintBluetoothIcon(
					this.monitor.owner.get(), state.icon, this.newValue);
			
			// Push this change to view in more controlled way
			this.monitor.owner.get().presenter.switchesAdapter.updateItem(1);
		} catch (final Exception ex) {
			// Failures are only logged, never rethrown.
			this.monitor.log(Log.WARN, "Error refreshing bluetooth", ex);
		}
	}
}
