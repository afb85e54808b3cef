/*
 * Runnable that calls finish on its FloatingDetailsScreen, so finish can repost itself onto the UI
 * thread.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

class DetailsFinishRunnable implements Runnable {

	final FloatingDetailsScreen outer;

	DetailsFinishRunnable(FloatingDetailsScreen oo) {
		outer = oo;
	}

	@Override
	public void run() {
		outer.finish();
	}
}
