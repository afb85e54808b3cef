package com.bratavio.platform.permissionmanager;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableIds {
    public static final int ic_accessibility = R.drawable.ic_accessibility;
    public static final int ic_data_saver = R.drawable.ic_data_saver;
    public static final int ic_draw_over_apps = R.drawable.ic_draw_over_apps;
    public static final int ic_permission_dnd = R.drawable.ic_permission_dnd;
    public static final int ic_sd = R.drawable.ic_sd;
    public static final int ic_usage_access = R.drawable.ic_usage_access;
    public static final int ic_write_system_settings = R.drawable.ic_write_system_settings;
}
