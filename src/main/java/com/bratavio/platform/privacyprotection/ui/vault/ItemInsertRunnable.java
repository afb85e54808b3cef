/*
 * Inserts one call-log entry into PrivateCallLogsFragment's adapter at a given position, then
 * notifies the adapter, scrolls to the entry and refreshes the empty state.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import com.bratavio.sdk.contactsvault.CallLogEntry;

class ItemInsertRunnable implements Runnable {
	final PrivateCallLogsFragment owner;
	final int position;
	final CallLogEntry entry;

	ItemInsertRunnable(PrivateCallLogsFragment privateCallLogsFragment, int i, CallLogEntry callLogEntry) {
		owner = privateCallLogsFragment;
		position = i;
		entry = callLogEntry;
	}

	@Override
	public void run() {
		// The list must change before notifyItemInserted so that the item count matches.
		owner.adapter.callLogs.add(position, entry);
		owner.adapter.notifyItemInserted(position);
		owner.recyclerView.scrollToPosition(position);
		owner.updateEmptyState();
	}
}
