/*
 * Binds a settings row with a description and an SMS button. The button shares the row's click
 * listener and follows the row's enabled state.
 */
package com.bratavio.platform.settings.ui;

import android.view.View;
import android.widget.Button;

import com.bratavio.platform.settings.DescriptionViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.ViewIds;

public class SmsButtonViewHolder extends DescriptionViewHolder {
    public final Button smsButton;

    public SmsButtonViewHolder(View view) {
        super(view);
        smsButton = (Button) view.findViewById(ViewIds.btnSms);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener clickListener) {
        super.bind(item, clickListener);

        smsButton.setOnClickListener(clickListener);
        // The tag holds this holder, so the shared listener can find the row behind a click on the
        // button.
        smsButton.setTag(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Without this, the button would stay clickable while the rest of the row is disabled.
        smsButton.setEnabled(enabled);
    }
}
