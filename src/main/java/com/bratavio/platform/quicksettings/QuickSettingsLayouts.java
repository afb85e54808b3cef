package com.bratavio.platform.quicksettings;

import com.bratavio.platform.R;

/**
 * Layout resource ids of the quick settings notification, read through R.
 */
public final class QuickSettingsLayouts {

    private QuickSettingsLayouts() {
    }

    public static final int phone_quick_settings_feature_notification_layout = R.layout.phone_quick_settings_feature_notification_layout;
}
