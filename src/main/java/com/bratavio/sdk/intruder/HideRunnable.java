package com.bratavio.sdk.intruder;

/**
 * Hides the window: takes its view off the screen without ending it.
 */
final class HideRunnable implements Runnable {

	private final OverlayWindow window;

	HideRunnable(OverlayWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		if (window.visible) {
			window.visible = false;
			window.onPause();
			window.prepareStop();
		}
	}
}
