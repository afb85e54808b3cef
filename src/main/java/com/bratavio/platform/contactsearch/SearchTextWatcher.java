/*
 * Restarts the contact search on every text change: cancels the fragment's running load, clears
 * the adapter, then starts a new ContactLoadTask that reads the updated text.
 */
package com.bratavio.platform.contactsearch;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	SearchTextWatcher(AddFromContactsFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onTextChanged(CharSequence str, int start, int before, int count) {
		if (owner.loadTask != null) {
			// cancel(true) may interrupt the worker thread; the old task stops at its next
			// isCancelled check.
			owner.loadTask.cancel(true);
		}
		if (owner.adapter.getItems() != null) {
			owner.adapter.clear();
		}
		owner.loadTask = new ContactLoadTask(owner);
		owner.loadTask.execute();
	}

	@Override
	public void beforeTextChanged(CharSequence str, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	final AddFromContactsFragment owner;
}
