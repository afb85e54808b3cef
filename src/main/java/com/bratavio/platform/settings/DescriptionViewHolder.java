/*
 * Row holder that adds a description line to the text row, showing the item's text2 and following
 * the row's enabled state.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.ui.ViewIds;

public class DescriptionViewHolder extends TextItemViewHolder {
    public final TextView descriptionView;

    public DescriptionViewHolder(View itemView) {
        super(itemView);
        descriptionView = (TextView) itemView.findViewById(ViewIds.tvDescription);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener clickListener) {
        super.bind(item, clickListener);
        // The item must be a StringSettingItem, or this cast throws ClassCastException.
        StringSettingItem textItem = (StringSettingItem) item;

        descriptionView.setText(textItem.text2);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
    }

}
