package com.bratavio.platform.quicksettings;

import com.bratavio.platform.R;

/**
 * String resource ids of the quick settings notification, read through R.
 */
public final class QuickSettingsStrings {

    private QuickSettingsStrings() {
    }

    public static final int qs_analytics_app_icon = R.string.qs_analytics_app_icon;
    public static final int qs_analytics_clean_cache = R.string.qs_analytics_clean_cache;
    public static final int qs_analytics_optimise = R.string.qs_analytics_optimise;
    public static final int qs_analytics_scan = R.string.qs_analytics_scan;
    public static final int qs_cache_cleaned_success_msg = R.string.qs_cache_cleaned_success_msg;
    public static final int qs_empty_cache_notification = R.string.qs_empty_cache_notification;
}
