/*
 * DescriptionViewHolder variant whose bind, enable and constructor just defer to the parent, so
 * the one behaviour it changes is that activation requests leave the row untouched.
 */
package com.bratavio.platform.settings;

import android.view.View;

public class HeaderDoubleTextHolder extends DescriptionViewHolder {
    @Override
    public void bind(SettingsItem item, View.OnClickListener listener) {
        super.bind(item, listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public HeaderDoubleTextHolder(View view) {
        super(view);
    }

    // Intentionally does nothing for this holder.
    @Override
    public void setActivated(boolean activated) {
    }
}
