package com.bratavio.platform.networkmonitor.ui.datausage;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the already-used amount: any change re-checks whether the form can be saved.
 */
class AlreadyUsedWatcher implements TextWatcher {

	final DataPlanFragment owner;

	AlreadyUsedWatcher(DataPlanFragment frag) {
		owner = frag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		owner.updateSaveButtonState();
	}
}
