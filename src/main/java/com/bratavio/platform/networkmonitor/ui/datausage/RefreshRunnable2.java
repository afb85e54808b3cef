/*
 * Runnable that calls startLoading() on the fragment owning the given DataUsageUpdateReceiver,
 * reached through its owner field.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

class RefreshRunnable2 implements Runnable {

	final DataUsageUpdateReceiver parentRef;

	RefreshRunnable2(DataUsageUpdateReceiver parentRef) {
		this.parentRef = parentRef;
	}

	@Override
	public void run() {
		parentRef.owner.startLoading();
	}

}
