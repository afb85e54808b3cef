/*
 * Runnable that tears down an OverlayWindow in lifecycle order, drops its view, then hands the
 * stored request code, result code and data to the parent, if set.
 */
package com.bratavio.sdk.intruder;

final class FinishRunnable implements Runnable {

	private OverlayWindow window;

	public FinishRunnable(OverlayWindow window) {
		this.window = window;
	}

	@Override
	public void run() {

		window.started = true;

		window.prepareStop();

		// Called in pause, stop, destroy order, matching an activity's teardown sequence.
		window.onPause();
		window.onStop();
		window.onDestroy();

		// Cleared only after onDestroy, so the teardown callbacks can still reach the view.
		window.overlayView = null;

		// With no parent the stored result is dropped and nothing is reported.
		if (window.parent != null) {
			window.parent.onActivityResult( window.requestCode,
					 window.resultCode,
					 window.resultData);
		}
	}

}
