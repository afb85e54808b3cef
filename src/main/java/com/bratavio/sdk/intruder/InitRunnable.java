package com.bratavio.sdk.intruder;

/**
 * Creates the window's content: runs its onCreate, which inflates the overlay view.
 */
final class InitRunnable implements Runnable {

	private final OverlayWindow window;

	InitRunnable(OverlayWindow window) {
		this.window = window;
	}

	@Override
	public void run() {
		window.onCreate(null);
	}
}
