/*
 * Groups Android permission names into string arrays so callers can pass a whole list at once.
 */
package com.bratavio.platform.battery;

/**
 * Permission lists requested by the battery features.
 */
public class PermissionLists {
    /**
     * The explicit public no-argument constructor allows instances, although every other member is
     * static.
     */
    public PermissionLists() {}

    /**
     * Each array holds a single permission string, and callers receive this same array object on
     * every access.
     */
    public static final String[] writeSettingsPermissions = {
            "android.permission.WRITE_SETTINGS"};

    public static final String[] systemAlertWindowPermissions = {
            "android.permission.SYSTEM_ALERT_WINDOW"};
}
