/*
 * Callback for a tapped settings row, given its adapter, position, view, item and holder.
 */
package com.bratavio.platform.settings;

import android.view.View;

public interface ItemClickListener {
    void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingViewHolder holder);
    }
