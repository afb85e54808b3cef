/*
 * Handles the brightness seek bar in the power-saving config. While the user drags, it clears
 * PowerSavingConfigFragment.analyticsEnabled. On release it stores the chosen limit in secure
 * preferences and sets the flag back to true. Intermediate progress is ignored; only the value at
 * release is written.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.widget.SeekBar;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BrightnessViewHolder holder;

    BrightnessSeekListener(BrightnessViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        LogHelper.log("BATTERY", 3, "FrgConfigPowerSaving: startTracking brightness seekbar");
        // Stays false until onStopTrackingTouch, so the flag is off only during a drag.
        PowerSavingConfigFragment.analyticsEnabled = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // the stored brightness limit is the seek bar progress offset by 10
        SecurePrefs.putInt2(ApplicationManager.getAppContext(), "PREF_BATTERY_SETTINGS", "KEY_SETTINGS_BRIGHTNESS_LIMIT", Integer.valueOf(seekBar.getProgress() + 10));
        LogHelper.log("BATTERY", 1, "FrgConfigPowerSaving: stopTracking brightness seekbar: setBrightness: " + (seekBar.getProgress() + 10));
        PowerSavingConfigFragment.analyticsEnabled = true;
    }
}
