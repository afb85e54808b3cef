/*
 * Runnable that, when run, calls show on the HomescreenDisplay it holds.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

class HomescreenFinishRunnable implements Runnable {

	final HomescreenDisplay outer;

	HomescreenFinishRunnable(HomescreenDisplay oo) {
		outer = oo;
	}

	@Override
	public void run() {
		outer.show();
	}
}
