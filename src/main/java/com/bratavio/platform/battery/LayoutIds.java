package com.bratavio.platform.battery;

import com.bratavio.platform.R;

/**
 * Resource ids of the battery module, read through R.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int dlg_frg_battery_confirm_power_save = R.layout.dlg_frg_battery_confirm_power_save;
    public static final int dlg_frg_battery_enable_saver = R.layout.dlg_frg_battery_enable_saver;
    public static final int frg_battery_save_card = R.layout.frg_battery_save_card;
    public static final int frg_battery_saving_mode = R.layout.frg_battery_saving_mode;
    public static final int frg_battery_setwallpaper_card = R.layout.frg_battery_setwallpaper_card;
    public static final int list_item_single_text_single_seekbar = R.layout.list_item_single_text_single_seekbar;
    public static final int overlay_battery_charging = R.layout.overlay_battery_charging;
    public static final int scr_fragment_activity = R.layout.scr_fragment_activity;
}
