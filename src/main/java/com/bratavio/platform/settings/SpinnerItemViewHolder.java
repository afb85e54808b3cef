/*
 * Row holder that adds a spinner to a text row. bind wires the item's adapter, selection listener
 * and position, and a tap anywhere on the row opens the spinner when the item allows it.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.Spinner;

import com.bratavio.platform.ui.ViewIds;

public class SpinnerItemViewHolder extends TextItemViewHolder implements View.OnClickListener {

    public final Spinner spinner;

    public SpinnerItemViewHolder(View itemView) {
        super(itemView);
        spinner = (Spinner) itemView.findViewById(ViewIds.spItems);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener listener) {
        super.bind(item, listener);
        SpinnerSettingItem spinnerItem = (SpinnerSettingItem) item;
        spinner.setAdapter(spinnerItem.adapter);
        spinner.setOnItemSelectedListener(spinnerItem.itemSelectedListener);
        spinner.setSelection(spinnerItem.selectedPosition);
        // These calls replace the listener and holder tag set by super.bind; onClick casts the tag
        // to the item, so they must stay after super.bind.
        itemView.setOnClickListener(this);
        itemView.setTag(item);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        SpinnerSettingItem settingItem = (SpinnerSettingItem) v.getTag();
        // When enabled2 is false, a tap on the row does nothing.
        if (settingItem.enabled2) {
            spinner.performClick();
        }
    }
}
