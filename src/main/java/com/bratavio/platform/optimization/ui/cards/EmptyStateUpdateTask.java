/*
 * Matches the blank view and the clear-all button to the owner's adapter item count.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.view.View;

class EmptyStateUpdateTask implements Runnable {
	final UninstallAppListFragment owner;
	EmptyStateUpdateTask(UninstallAppListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.blankView == null || owner.adapter == null) {
			return;
		}
		// One or more items hide the blank view and enable clear-all; zero items show it and
		// disable the button.
		if(owner.adapter.getItemCount() > 0) {
			owner.blankView.setVisibility(View.GONE);
			owner.clearAllButton.setEnabled(true);
		} else {
			owner.blankView.setVisibility(View.VISIBLE);
			owner.clearAllButton.setEnabled(false);
		}
	}
}
