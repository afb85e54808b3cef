/*
 * Basic settings row holder: shows a TextItem's text in a title view and lets callers toggle the
 * enabled state and a clickable text style.
 */
package com.bratavio.platform.settings;

import android.view.View;
import android.widget.TextView;

import com.bratavio.platform.ui.StyleIds;
import com.bratavio.platform.ui.ViewIds;

public class TextItemViewHolder extends SettingViewHolder {

    public final TextView titleView;

    public TextItemViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(ViewIds.tvTitle);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener listener) {

        // Items that are not TextItems throw ClassCastException.
        TextItem settingItem = (TextItem) item;
        titleView.setText(settingItem.text);
        itemView.setTag(this);
        itemView.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        titleView.setEnabled(enabled);
        // The row's selected state follows the enabled flag, alongside the title's enabled state.
        itemView.setSelected(enabled);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setClickable(boolean clickable) {
        // Clickable rows get the Title2 appearance and others Title1; the two-argument
        // setTextAppearance is deprecated, hence the suppression.
        if (clickable) {
            titleView.setTextAppearance(titleView.getContext(), StyleIds.QhWidget_TextAppearance_Title2);
        } else {
            titleView.setTextAppearance(titleView.getContext(), StyleIds.QhWidget_TextAppearance_Title1);
        }
    }
}
