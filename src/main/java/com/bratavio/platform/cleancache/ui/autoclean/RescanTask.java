/*
 * Runnable that starts the animation on the callback's fragment, then applies showAutoCleanResult
 * to it again.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

class RescanTask implements Runnable {
	private final CleanDoneCallback owner;
	RescanTask(CleanDoneCallback paramCleanDoneCallback) {
		this.owner = paramCleanDoneCallback;
	}

	public void run() {
		this.owner.fragment.startAnimation();
		this.owner.fragment.showAutoCleanResult();
	}
}
