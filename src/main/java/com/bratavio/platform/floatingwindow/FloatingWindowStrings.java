package com.bratavio.platform.floatingwindow;

import com.bratavio.platform.R;

/**
 * Resource ids of the floatingwindow module, read through R.
 */
public final class FloatingWindowStrings {

    private FloatingWindowStrings() {
    }

    public static final int ad_fw_force_stop_apps = R.string.ad_fw_force_stop_apps;
    public static final int analytics_fw_long_tap_app = R.string.analytics_fw_long_tap_app;
    public static final int analytics_fw_long_tap_brightness = R.string.analytics_fw_long_tap_brightness;
    public static final int analytics_fw_long_tap_bt = R.string.analytics_fw_long_tap_bt;
    public static final int analytics_fw_long_tap_md = R.string.analytics_fw_long_tap_md;
    public static final int analytics_fw_long_tap_volume = R.string.analytics_fw_long_tap_volume;
    public static final int analytics_fw_long_tap_wifi = R.string.analytics_fw_long_tap_wifi;
    public static final int analytics_fw_optimised_success = R.string.analytics_fw_optimised_success;
    public static final int fw_airplane_mode_is_on = R.string.fw_airplane_mode_is_on;
    public static final int fw_already_optimized = R.string.fw_already_optimized;
    public static final int fw_failed_to_toggle_torch = R.string.fw_failed_to_toggle_torch;
    public static final int fw_optimization_in_progress = R.string.fw_optimization_in_progress;
    public static final int fw_optimization_result = R.string.fw_optimization_result;
    public static final int fw_optimization_result_already_optimized = R.string.fw_optimization_result_already_optimized;
}
