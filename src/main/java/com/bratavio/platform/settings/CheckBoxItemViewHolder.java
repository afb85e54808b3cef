/*
 * View holder for a contact row: binds a ContactSettingItem's display name and selection state to
 * a title text view and a check box.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratavio.platform.ui.ViewIds;

public class CheckBoxItemViewHolder extends BaseItemViewHolder {

    public final TextView labelView;
    public final CheckBox selectionBox;

    public CheckBoxItemViewHolder(View itemView) {
        super(itemView);
        labelView = (TextView) itemView.findViewById(ViewIds.tvTitle);
        selectionBox = (CheckBox) itemView.findViewById(ViewIds.cbSelected);
    }

    @Override
    public void bind(SettingItem item, View.OnClickListener listener) {

        // Binding any other SettingItem type throws ClassCastException here.
        ContactSettingItem settingItem = (ContactSettingItem) item;
        labelView.setText(settingItem.displayName);
        selectionBox.setChecked(settingItem.isSelected());
        // The row carries this holder as its tag, so a click listener given the row can reach the
        // check box.
        itemView.setTag(this);
        itemView.setOnClickListener(listener);
    }
}
