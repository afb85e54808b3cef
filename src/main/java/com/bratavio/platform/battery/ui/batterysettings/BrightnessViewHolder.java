/*
 * Settings row holder that adds a seek bar to a description row. It enables and disables the bar
 * together with the row. On bind it sets the bar's progress from the item and attaches a new
 * BrightnessSeekListener.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.view.View;
import android.widget.SeekBar;

import com.bratavio.platform.battery.ResourceIds;
import com.bratavio.platform.settings.DescriptionViewHolder;
import com.bratavio.platform.settings.SettingsItem;

public class BrightnessViewHolder extends DescriptionViewHolder {
    public final SeekBar seekBar;

    public BrightnessViewHolder(View view) {
        super(view);
        seekBar = (SeekBar) view.findViewById(ResourceIds.sbSeekBar);
    }

    @Override
    public void setEnabled(boolean value) {
        super.setEnabled(value);
        seekBar.setEnabled(value);
    }


    @Override
    public void bind(SettingsItem settingsItem, View.OnClickListener listener) {
        super.bind(settingsItem, listener);
        // The item must be a SeekBarItem; any other SettingsItem type throws ClassCastException
        // here.
        seekBar.setProgress(((SeekBarItem) settingsItem).seekValue);
        seekBar.setOnSeekBarChangeListener(new BrightnessSeekListener(this));
    }
}
