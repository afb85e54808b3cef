package com.bratavio.platform.floatingwindow.ui.homescreen;

/**
 * Shows the optimize result (RAM freed, in kB) once the RAM row has settled in the centre.
 */
class ShowRunnable implements Runnable {
	final DetailsPresenter owner;
	final long ramFreed;

	ShowRunnable(DetailsPresenter owner, long ramFreed) {
		this.owner = owner;
		this.ramFreed = ramFreed;
	}

	@Override
	public void run() {
		owner.showResult(ramFreed);
	}
}
