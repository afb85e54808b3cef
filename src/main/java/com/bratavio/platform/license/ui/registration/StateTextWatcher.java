package com.bratavio.platform.license.ui.registration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the insurance state field: each edit refreshes the city list for the typed state and
 * re-checks Next, as picking a state from the list does (StateItemClickListener).
 */
class StateTextWatcher implements TextWatcher {
	final DeviceInvoiceFragment host;

	StateTextWatcher(DeviceInvoiceFragment owner) {
		host = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		host.updateCities(s.toString());
		host.setNextEnabled(host.hasRequiredInput());
	}
}
