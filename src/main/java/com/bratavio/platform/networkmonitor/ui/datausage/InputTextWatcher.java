/*
 * Watches the data usage input of the data plan screen, enabling or disabling its Save button and
 * rewriting the text through the helper's decimal formatting while keeping the caret in range. It
 * reads and writes the screen's fields directly and shares the formatting flag with it.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.text.Editable;
import android.text.TextWatcher;

import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.networkmonitor.dataplan.NetworkMonitorHelper;

class InputTextWatcher implements TextWatcher{

	final DataPlanFragment owner;

	InputTextWatcher(DataPlanFragment frag){
		owner = frag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after){
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count){
	}

	@Override
	public void afterTextChanged(Editable s){
		// Blank input, after trimming and normalizing, disables Save instead of
		// refreshing.
		final String value = NetworkMonitorHelper.normalizeDecimal(s.toString().trim());
		if(StringUtils.isBlank(value)){
			owner.saveButton.setEnabled(false);
		}else{
			owner.updateSaveButtonState();
		}

		// the flag is cleared before setText so the call re-entering from setText does not reformat again
		if(!owner.formatting){
			owner.formatting = true;
		}else{
			final int selectionStart = owner.dataUsageEdit.getSelectionStart();
			final StringBuilder formatted = NetworkMonitorHelper.formatDecimalInput(s.toString());
			owner.formatting = false;
			owner.dataUsageEdit.setText(formatted);
			// The caret is clamped to the new text, so a caret at 7 in text reformatted to 5
			// characters lands at 5, because setSelection past the end would throw.
			final int formattedLength = owner.dataUsageEdit.getText().toString().length();
			final int position = selectionStart <= formattedLength ? selectionStart : formattedLength;
			owner.dataUsageEdit.setSelection(position);
			owner.updateSaveButtonState();
		}
	}
}
