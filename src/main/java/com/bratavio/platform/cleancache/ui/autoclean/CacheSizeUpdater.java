/*
 * Runnable that writes the cleaned size, formatted by SizeFormatter, into the owner's action
 * description text.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.lib.size.SizeFormatter;

class CacheSizeUpdater implements Runnable {
	final CleanCacheCardFragment owner;
	CacheSizeUpdater(CleanCacheCardFragment paramCleanCacheCardFragment) {
		this.owner = paramCleanCacheCardFragment;
	}

	public void run() {
		// below 1 MB the message always shows 1 MB
		if (this.owner.cleanedBytes <= (1<<20)) {
			if (this.owner.actionDescText != null)
				this.owner.actionDescText.setText(this.owner.getFormattedString(CleanCacheStrings.clean_cache_card_msg, SizeFormatter.formatDouble(1048576.0)));
		} else if (this.owner.actionDescText != null)
			this.owner.actionDescText.setText(this.owner.getFormattedString(CleanCacheStrings.clean_cache_card_msg, SizeFormatter.formatDouble(this.owner.cleanedBytes)));
	}
}
