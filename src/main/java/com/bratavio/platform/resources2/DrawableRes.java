package com.bratavio.platform.resources2;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableRes {
    public static final int bg_widget_good_1x1 = R.drawable.bg_widget_good_1x1;
    public static final int bg_widget_low_1x1 = R.drawable.bg_widget_low_1x1;
    public static final int bg_widget_neutral_1x1 = R.drawable.bg_widget_neutral_1x1;
    public static final int bg_widget_ok_1x1 = R.drawable.bg_widget_ok_1x1;
    public static final int pattern_widget_battery_off_state4x1 = R.drawable.pattern_widget_battery_off_state4x1;
    public static final int pattern_widget_battery_off_state_1x1 = R.drawable.pattern_widget_battery_off_state_1x1;
    public static final int pattern_widget_battery_on_state1x1 = R.drawable.pattern_widget_battery_on_state1x1;
    public static final int pattern_widget_battery_on_state4x1 = R.drawable.pattern_widget_battery_on_state4x1;
    public static final int pattern_widget_optimize_good_state1x1 = R.drawable.pattern_widget_optimize_good_state1x1;
    public static final int pattern_widget_optimize_good_state4x1 = R.drawable.pattern_widget_optimize_good_state4x1;
    public static final int pattern_widget_optimize_low_state1x1 = R.drawable.pattern_widget_optimize_low_state1x1;
    public static final int pattern_widget_optimize_low_state4x1 = R.drawable.pattern_widget_optimize_low_state4x1;
    public static final int pattern_widget_optimize_ok_state1x1 = R.drawable.pattern_widget_optimize_ok_state1x1;
    public static final int pattern_widget_optimize_ok_state4x1 = R.drawable.pattern_widget_optimize_ok_state4x1;
    public static final int pattern_widget_security_good_state1x1 = R.drawable.pattern_widget_security_good_state1x1;
    public static final int pattern_widget_security_good_state4x1 = R.drawable.pattern_widget_security_good_state4x1;
    public static final int pattern_widget_security_low_state1x1 = R.drawable.pattern_widget_security_low_state1x1;
    public static final int pattern_widget_security_low_state4x1 = R.drawable.pattern_widget_security_low_state4x1;
    public static final int pattern_widget_security_ok_state1x1 = R.drawable.pattern_widget_security_ok_state1x1;
    public static final int pattern_widget_security_ok_state4x1 = R.drawable.pattern_widget_security_ok_state4x1;
    public static final int pattern_widget_storage_good_state1x1 = R.drawable.pattern_widget_storage_good_state1x1;
    public static final int pattern_widget_storage_good_state4x1 = R.drawable.pattern_widget_storage_good_state4x1;
    public static final int pattern_widget_storage_low_state1x1 = R.drawable.pattern_widget_storage_low_state1x1;
    public static final int pattern_widget_storage_low_state4x1 = R.drawable.pattern_widget_storage_low_state4x1;
    public static final int pattern_widget_storage_ok_state1x1 = R.drawable.pattern_widget_storage_ok_state1x1;
    public static final int pattern_widget_storage_ok_state4x1 = R.drawable.pattern_widget_storage_ok_state4x1;
}
