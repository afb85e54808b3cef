/*
 * Re-exports resource array ids from the platform R class as constants of BackupResources, so
 * backup code can name them without importing R directly. Each field is initialized from the
 * R.array entry of the same name and holds the same int value. The class is final and has no
 * methods, so it only holds these ids.
 */
package com.bratavio.platform.backup;

import com.bratavio.platform.R;

public final class BackupResources {
    public static final int phone_array_backup_schedule_frequency = R.array.phone_array_backup_schedule_frequency;

    public static final int phone_array_date_with_suffix = R.array.phone_array_date_with_suffix;

    public static final int phone_array_scan_schedule_days_of_week = R.array.phone_array_scan_schedule_days_of_week;
    public static final int phone_array_scan_schedule_days_of_week_full = R.array.phone_array_scan_schedule_days_of_week_full;

    /**
     * Like every field here, this is only an id, and the array contents live in the app resources.
     */
    public static final int phone_sms_support_countries_array = R.array.phone_sms_support_countries_array;

    public static final int service_group_antitheft = R.array.service_group_antitheft;
    public static final int service_group_dnd = R.array.service_group_dnd;
    public static final int service_group_optimize = R.array.service_group_optimize;
    public static final int service_group_personal_security = R.array.service_group_personal_security;
    public static final int service_group_scan = R.array.service_group_scan;
    public static final int service_group_secure_data = R.array.service_group_secure_data;
    public static final int sms_status_messages = R.array.sms_status_messages;
    public static final int status_content_strings_freedom = R.array.status_content_strings_freedom;
    public static final int status_content_strings_lifetime = R.array.status_content_strings_lifetime;
}
