/*
 * Binds a row whose title takes the color stored in a TextColorItem, on top of the description
 * binding from DescriptionViewHolder.
 */
package com.bratavio.platform.settings.ui;

import android.view.View;

import com.bratavio.platform.settings.DescriptionViewHolder;
import com.bratavio.platform.settings.SettingsItem;

public class TextColorViewHolder extends DescriptionViewHolder {

    public TextColorViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener clickListener) {
        super.bind(item, clickListener);
        // Only TextColorItem works here; any other item type throws ClassCastException.
        TextColorItem textColorItem = (TextColorItem) item;
        titleView.setTextColor(textColorItem.getColor());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
