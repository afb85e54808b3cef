/*
 * Row holder for a text item that also has a call button, which shares the row's click listener
 * and follows the row's enabled state.
 */
package com.bratavio.platform.settings.ui;

import android.view.View;
import android.widget.Button;

import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.TextItemViewHolder;
import com.bratavio.platform.settings.ViewIds;

public class CallButtonViewHolder extends TextItemViewHolder {
    public final Button callButton;

    public CallButtonViewHolder(View v) {
        super(v);
        callButton = (Button) v.findViewById(ViewIds.btnCall);
    }

    @Override
    public void bind(SettingsItem item, final View.OnClickListener clickListener) {
        super.bind(item, clickListener);

        callButton.setOnClickListener(clickListener);
        // Tagging the button with this holder lets the shared listener find which row was clicked.
        callButton.setTag(this);
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        callButton.setEnabled(state);
    }
}
