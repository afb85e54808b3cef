/*
 * Runnable that, when run, calls animateShow on the HomescreenDisplay it holds.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

class HomescreenDestroyRunnable implements Runnable {

	final HomescreenDisplay outer;

	HomescreenDestroyRunnable(HomescreenDisplay oo) {
		outer = oo;
	}

	@Override
	public void run() {
		outer.animateShow();
	}
}
