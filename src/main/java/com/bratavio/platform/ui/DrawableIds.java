package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableIds {
    public static final int anim_battery0l = R.drawable.anim_battery0l;
    public static final int anim_battery0o = R.drawable.anim_battery0o;
    public static final int anim_battery13g = R.drawable.anim_battery13g;
    public static final int anim_data0l = R.drawable.anim_data0l;
    public static final int anim_data0o = R.drawable.anim_data0o;
    public static final int anim_data13g = R.drawable.anim_data13g;
    public static final int anim_optimize0l = R.drawable.anim_optimize0l;
    public static final int anim_optimize0o = R.drawable.anim_optimize0o;
    public static final int anim_optimize14g = R.drawable.anim_optimize14g;
    public static final int anim_privacy_0l = R.drawable.anim_privacy_0l;
    public static final int anim_privacy_0o = R.drawable.anim_privacy_0o;
    public static final int anim_privacy_11g = R.drawable.anim_privacy_11g;
    public static final int anim_security0l = R.drawable.anim_security0l;
    public static final int anim_security0o = R.drawable.anim_security0o;
    public static final int anim_security8g = R.drawable.anim_security8g;
    public static final int anim_storage0l = R.drawable.anim_storage0l;
    public static final int anim_storage0o = R.drawable.anim_storage0o;
    public static final int anim_storage15g = R.drawable.anim_storage15g;
    public static final int dashboard_refresh_criticalstate = R.drawable.dashboard_refresh_criticalstate;
    public static final int dashboard_refresh_goodstate = R.drawable.dashboard_refresh_goodstate;
    public static final int ic_config_white = R.drawable.ic_config_white;
    public static final int ic_contact_black = R.drawable.ic_contact_black;
    public static final int ic_indicator_not_selected = R.drawable.ic_indicator_not_selected;
    public static final int ic_indicator_selected = R.drawable.ic_indicator_selected;
    public static final int img_splashscreen = R.drawable.img_splashscreen;
    public static final int img_splashscreen_pro = R.drawable.img_splashscreen_pro;
    public static final int list_header_divider = R.drawable.list_header_divider;
    public static final int list_item_divider = R.drawable.list_item_divider;
    public static final int subcard_pattern_battery_good_state = R.drawable.subcard_pattern_battery_good_state;
    public static final int subcard_pattern_battery_low_state = R.drawable.subcard_pattern_battery_low_state;
    public static final int subcard_pattern_battery_ok_state = R.drawable.subcard_pattern_battery_ok_state;
    public static final int subcard_pattern_data_good_state = R.drawable.subcard_pattern_data_good_state;
    public static final int subcard_pattern_data_low_state = R.drawable.subcard_pattern_data_low_state;
    public static final int subcard_pattern_data_ok_state = R.drawable.subcard_pattern_data_ok_state;
    public static final int subcard_pattern_optimize_good_state = R.drawable.subcard_pattern_optimize_good_state;
    public static final int subcard_pattern_optimize_low_state = R.drawable.subcard_pattern_optimize_low_state;
    public static final int subcard_pattern_optimize_ok_state = R.drawable.subcard_pattern_optimize_ok_state;
    public static final int subcard_pattern_privacy_good_state = R.drawable.subcard_pattern_privacy_good_state;
    public static final int subcard_pattern_privacy_low_state = R.drawable.subcard_pattern_privacy_low_state;
    public static final int subcard_pattern_privacy_ok_state = R.drawable.subcard_pattern_privacy_ok_state;
    public static final int subcard_pattern_security_good_state = R.drawable.subcard_pattern_security_good_state;
    public static final int subcard_pattern_security_low_state = R.drawable.subcard_pattern_security_low_state;
    public static final int subcard_pattern_security_ok_state = R.drawable.subcard_pattern_security_ok_state;
    public static final int subcard_pattern_storage_good_state = R.drawable.subcard_pattern_storage_good_state;
    public static final int subcard_pattern_storage_low_state = R.drawable.subcard_pattern_storage_low_state;
    public static final int subcard_pattern_storage_ok_state = R.drawable.subcard_pattern_storage_ok_state;
}
