package com.bratavio.platform.notification;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final int app_name = R.string.app_name;
    public static final int grouped_card_notification_title = R.string.grouped_card_notification_title;
    public static final int grouped_informational_notification_title = R.string.grouped_informational_notification_title;
}
