/*
 * Receives taps from ItemListAdapter.onClick with the tapped row's position, view, item and
 * holder.
 */
package com.bratavio.platform.settings;

import android.view.View;

public interface SettingsItemClickListener {
    void onListItemClicked(ItemListAdapter adapter, int position, View view, SettingItem item, BaseItemViewHolder holder);
}
