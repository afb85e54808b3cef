/*
 * Settings list adapter that adds a seek bar row to the shared settings list. View type 99 is
 * inflated into a BrightnessViewHolder from the single-text, single-seekbar layout, and every
 * other type gets the base class's holder. PowerSavingConfigFragment creates it in onCreate and
 * fills it through addItem.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.platform.battery.LayoutIds;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsListAdapter;

class SingleSeekBarAdapter extends SettingsListAdapter implements View.OnClickListener {
  final PowerSavingConfigFragment owner;

  SingleSeekBarAdapter(PowerSavingConfigFragment powerSavingConfigFragment) {
    this.owner = powerSavingConfigFragment;
  }

  // Handles the seek bar type here; every other type goes to the base class.
  @Override
  public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    SettingViewHolder viewHolder = null;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    switch (viewType) {
      // 99 is the view type of SeekBarItem
      case 99:
        // Inflated with attachToRoot false, since the RecyclerView attaches the row itself.
        viewHolder = new BrightnessViewHolder(inflater.inflate(LayoutIds.list_item_single_text_single_seekbar,
                parent, false));
        break;
      default:
        viewHolder = super.onCreateViewHolder(parent, viewType);
        break;
    }
    return viewHolder;
  }
}
