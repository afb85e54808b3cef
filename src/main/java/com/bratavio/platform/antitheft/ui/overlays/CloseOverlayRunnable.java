/*
 * Runnable that calls bindViews on the DlgFrgInternetNotAvailOverlay given at construction.
 */
package com.bratavio.platform.antitheft.ui.overlays;

class CloseOverlayRunnable implements Runnable {

	final DlgFrgInternetNotAvailOverlay owner;

	CloseOverlayRunnable(DlgFrgInternetNotAvailOverlay alertD) {
		owner = alertD;
	}

	@Override
	public void run() {
        owner.bindViews();
	}
}
