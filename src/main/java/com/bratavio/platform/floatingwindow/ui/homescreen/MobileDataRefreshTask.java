package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.util.Log;
import com.bratavio.platform.floatingwindow.ui.SwitchItem;

/**
 * newValue is 1 or 0, as converted by checkMobileData. updateSwitch(2) must name the same slot
 * read with getSwitchItem(2).
 */
class MobileDataRefreshTask implements Runnable {
	/** task will have a reference of owning thread. */
	final HomescreenController monitor;
	
	/** mobile data switch item to update. */
	final SwitchItem state;
	
	/** new value of state. */
	final int newValue;
	
	/**
	 * Custom ctor - will create new object and also set reference of owning thread object.
	 *
	 * @param newState
	 *            - switch item to update
	 * @param newValue
	 *            - new value of switch item state
	 */
	MobileDataRefreshTask(final HomescreenController mon, final SwitchItem newState,
			final int newValue) {
		// Initialize the object member attributes -
		// for data-enabled task, parameters will include new state and value of
		// that switch
		this.monitor = mon;
		this.state = newState;
		this.newValue = newValue;
	}
	
	/**
	 * set new state to mobile data switch and notify view to refresh mobile data state.
	 */
	@Override
	public void run() {
		// With no presenter, neither state nor icon is touched, so the item and the view never
		// disagree.
		try {
			// Only update when the presenter is available
			if (this.monitor.owner.get().presenter != null) {
				// Update data enabled state and icon of item
				state.state = newValue;
				// If the tint call throws, the item keeps the new state with the old icon.
				state.icon = SwitchesHelper.tintMobileDataIcon(
						this.monitor.owner.get(), state.icon, this.newValue);
				
				// Push this change to view in more controlled way
				this.monitor.owner.get().presenter.switchesAdapter.updateItem(2);
			}
		} catch (final Exception ex) {
			// Failures are only logged, never rethrown.
			this.monitor.log(Log.WARN, "Error refreshing mobile data", ex);
		}
	}
}
