/*
 * Row view holder that adds a check box to the description row and keeps its checked and enabled
 * state in step with a ToggleSettingItem.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.CompoundButton;

import com.bratavio.platform.ui.ViewIds;

public class SettingCheckBoxViewHolder extends DescriptionViewHolder {

	public final CompoundButton checkBox;

	public SettingCheckBoxViewHolder(View root) {
		super(root);
		checkBox = (CompoundButton) root.findViewById(ViewIds.cbSelected);
	}

	@Override
	public void bind(SettingsItem item, View.OnClickListener listener) {
		super.bind(item, listener);
		ToggleSettingItem ti = (ToggleSettingItem) item;
		checkBox.setChecked(ti.checked2);
		// In compact rows the check box takes its own clicks and carries this holder as its tag,
		// so the listener can find the row; otherwise it mirrors the parent's pressed state and
		// leaves clicks to the row.
		if (((ToggleSettingItem) item).compact) {
			// special handling for compact.
			checkBox.setDuplicateParentStateEnabled(false);
			checkBox.setTag(this);
			checkBox.setOnClickListener(listener);
			checkBox.setClickable(true);
		} else {
			checkBox.setDuplicateParentStateEnabled(true);
			checkBox.setTag(null);
			checkBox.setOnClickListener(null);
			checkBox.setClickable(false);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		checkBox.setEnabled(enabled);
	}

}
