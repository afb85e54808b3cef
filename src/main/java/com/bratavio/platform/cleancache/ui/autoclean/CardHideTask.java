/*
 * Runnable that calls showResult(false) on its CleanCacheFragment owner, on whichever thread runs
 * it.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

class CardHideTask implements Runnable {
	final CleanCacheFragment owner;
	CardHideTask(CleanCacheFragment paramCleanCacheCardFragment) {
		this.owner = paramCleanCacheCardFragment;
	}

	public void run() {
		this.owner.showResult(false);
	}
}
