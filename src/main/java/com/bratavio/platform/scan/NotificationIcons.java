package com.bratavio.platform.scan;

import com.bratavio.platform.R;

/**
 * Icons of the antivirus notifications and threat rows; each constant holds the id of the like-named R.drawable entry.
 */
public final class NotificationIcons {
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_arrow_medium_down = R.drawable.ic_arrow_medium_down;
    public static final int ic_arrow_medium_up = R.drawable.ic_arrow_medium_up;
    public static final int ic_notification_status_red = R.drawable.ic_notification_status_red;
    public static final int ic_notification_tray_gray = R.drawable.ic_notification_tray_gray;
    public static final int ic_uninstalled_app = R.drawable.ic_uninstalled_app;
    public static final int phone_ic_file = R.drawable.phone_ic_file;
}
