package com.bratavio.batterywidget;

import com.bratavio.platform.R;

/**
 * Resource ids of the batterywidget module, read through R.
 */
public final class BatteryWidgetStrings {

    private BatteryWidgetStrings() {
    }

    public static final int analytics_battery_power_save = R.string.analytics_battery_power_save;
    public static final int analytics_battery_tap_summary = R.string.analytics_battery_tap_summary;
    public static final int analytics_battery_widget = R.string.analytics_battery_widget;
    public static final int analytics_battery_widget_screen = R.string.analytics_battery_widget_screen;
    public static final int battery_action_lbl = R.string.battery_action_lbl;
    public static final int battery_msg_feature_disabled = R.string.battery_msg_feature_disabled;
    public static final int battery_title_lowercase = R.string.battery_title_lowercase;
    public static final int battery_widget_name = R.string.battery_widget_name;
}
