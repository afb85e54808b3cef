/*
 * Runnable that calls showResult(false) on its owner, then logs completion under the SCAN_CACHE
 * tag.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import com.bratavio.lib.logging.LogHelper;

class CleanDoneTask implements Runnable {
	final CleanCacheFragment owner;
	CleanDoneTask(CleanCacheFragment paramCleanCacheCardFragment) {
		this.owner = paramCleanCacheCardFragment;
	}

	public void run() {
		this.owner.showResult(false);
		LogHelper.log("SCAN_CACHE", 1, "done cleaning cache");
	}
}
