/*
 * Named integer constants for array entries, all read statically.
 */
package com.bratavio.platform.settings;

public final class SettingsResourceIds {

    // arrays
    public static final int service_group_antitheft = 2131492960;
    /**
     * All eighteen values are distinct. As compile-time constants they are copied into each class
     * that reads them, so a changed value takes effect there only after that class is recompiled.
     */
    public static final int service_group_dnd = 2131492961;
    public static final int service_group_personal_security = 2131492963;
    public static final int service_group_secure_data = 2131492965;
    public static final int service_group_scan = 2131492964;
    public static final int service_group_optimize = 2131492962;
    public static final int support_contact_numbers = 2131492972;
    public static final int international_support_contact_numbers = 2131492931;
    public static final int phone_sms_support_countries_array = 2131492953;
    public static final int phone_array_scan_schedule_days_of_week = 2131492949;
    public static final int phone_array_scan_schedule_days_of_week_full = 2131492950;
    public static final int status_content_strings_lifetime = 2131492971;
    public static final int status_content_strings_freedom = 2131492970;
    public static final int sms_status_messages = 2131492968;
    public static final int daysNameList = 2131492871;
    public static final int daysNumberList = 2131492872;
    public static final int featuresList = 2131492879;
    public static final int featuresIdList = 2131492878;

}
