package com.bratavio.platform;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableIds {
    public static final int ic_notification = R.drawable.ic_notification;
    public static final int ic_uninstalled_app = R.drawable.ic_uninstalled_app;
    public static final int phone_ic_uninstalled_app = R.drawable.phone_ic_uninstalled_app;
}
