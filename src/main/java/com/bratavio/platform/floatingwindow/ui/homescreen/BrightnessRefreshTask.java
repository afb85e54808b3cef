package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.util.Log;

/**
 * Posted by checkBrightness when switch slot 4 differs from the system brightness step. Only the
 * level is passed, not the switch item.
 */
class BrightnessRefreshTask implements Runnable {
	/** task will have a reference of owning thread. */
	final HomescreenController monitor;
	
	/** new brightness level. */
	final int level;
	
	/**
	 * Custom ctor - will create new object and also set reference of owning thread object.
	 *
	 * @param newLevel - new screen brightness level
	 */
	BrightnessRefreshTask(final HomescreenController mon, final int newLevel) {
		// Initialize class members
		this.monitor = mon;
		this.level = newLevel;
	}
	
	/**
	 * set new brightness level to brightness switch and notify view to refresh brightness switch.
	 */
	@Override
	public void run() {
		try {
			// Update brightness switch properties
			if (this.monitor.owner.get() != null) {
				// Nothing is updated once the screen has been released, because owner holds it
				// only weakly.
				SwitchesHelper.updateBrightnessSwitch(this.monitor.owner.get(),
						this.level);
			}
		} catch (final Exception ex) {
			this.monitor.log(Log.WARN, "Error notifying brightness", ex);
		}
	}
}
