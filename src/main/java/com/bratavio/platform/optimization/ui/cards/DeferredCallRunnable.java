/*
 * Runnable holding one AppItem that, when run, passes it to insertSortedItem on the
 * InstalledAppsFragment it was given.
 */
package com.bratavio.platform.optimization.ui.cards;

class DeferredCallRunnable implements Runnable {
	
	final AppItem event;
	final InstalledAppsFragment outer;
	
	
	DeferredCallRunnable(InstalledAppsFragment out, AppItem event) {
		this.outer = out;
		this.event = event;
	}

	@Override
	public void run() {
		
		outer.insertSortedItem(this.event);
		
	}

}
