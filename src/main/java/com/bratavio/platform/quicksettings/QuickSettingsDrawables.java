package com.bratavio.platform.quicksettings;

import com.bratavio.platform.R;

/**
 * Drawable resource ids of the quick settings notification, read through R.
 */
public final class QuickSettingsDrawables {

    private QuickSettingsDrawables() {
    }

    public static final int ic_notification = R.drawable.ic_notification;
}
