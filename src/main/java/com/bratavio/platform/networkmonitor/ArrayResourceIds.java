/*
 * Holds a table of int constants and nothing else. Each one is a compile-time constant, so Java
 * inlines its value into every class that reads it, and a changed number takes effect there only
 * after that class is recompiled.
 */
package com.bratavio.platform.networkmonitor;

public final class ArrayResourceIds {
    public static final int du_array_bill_date = 2131492874;
    public static final int du_array_bill_dates = 2131492875;
    public static final int du_array_data_plan = 2131492876;
    public static final int du_array_data_units = 2131492877;
    /**
     * Values jump from 2131492877 to 2131492949 here, so the table is not one contiguous run of
     * numbers.
     */
    public static final int phone_array_scan_schedule_days_of_week = 2131492949;
    public static final int phone_array_scan_schedule_days_of_week_full = 2131492950;
    public static final int phone_sms_support_countries_array = 2131492953;
    public static final int service_group_antitheft = 2131492960;
    public static final int service_group_dnd = 2131492961;
    public static final int service_group_optimize = 2131492962;
    public static final int service_group_personal_security = 2131492963;
    public static final int service_group_scan = 2131492964;
    public static final int service_group_secure_data = 2131492965;
    public static final int sms_status_messages = 2131492968;
    public static final int status_content_strings_freedom = 2131492970;
    public static final int status_content_strings_lifetime = 2131492971;
}
