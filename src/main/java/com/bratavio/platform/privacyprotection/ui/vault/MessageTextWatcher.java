/*
 * Enables the two SIM send buttons of a PrivateSmsLogsFragment only while the typed message has
 * non-whitespace text and the device reports an IMSI.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;

/**
 * Disable send button when message is not typed
 *
 */
class MessageTextWatcher implements TextWatcher {
	final PrivateSmsLogsFragment fragment;

	MessageTextWatcher(PrivateSmsLogsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Uses the trimmed length, so "   " counts as empty and disables both buttons, while "hi"
		// enables them when hasImsi() is true.
		int length = s.toString().trim().length();
		TelephonyInfo instance = TelephonyInfo.getInstance(ApplicationManager.getInstance().getContext());
		if (length > 0) {
			// Both buttons follow the same single hasImsi() check.
			fragment.btnSim1.setEnabled(instance.hasImsi());
			fragment.btnSim2.setEnabled(instance.hasImsi());
		} else {
			fragment.btnSim1.setEnabled(false);
			fragment.btnSim2.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Nothing to do
	}
}
