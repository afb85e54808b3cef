/*
 * Text row holder that binds and enables like TextItemViewHolder but ignores setClickable.
 */
package com.bratavio.platform.settings;

import android.view.View;

public class ReadOnlyItemViewHolder extends TextItemViewHolder {

    public ReadOnlyItemViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(SettingsItem item, View.OnClickListener listener) {
        super.bind(item, listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Left empty so the title never switches between the clickable and non-clickable text styles.
     */
    @Override
    public void setClickable(boolean clickable) {
    }
}
