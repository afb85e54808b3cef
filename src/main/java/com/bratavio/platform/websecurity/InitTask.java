/*
 * Holds public int constants with no methods, one of which is a blank final set in the static
 * initializer instead of at its declaration.
 */
package com.bratavio.platform.websecurity;

public final class InitTask {
    public static final int phone_array_scan_schedule_days_of_week = 2131492949;
    public static final int phone_array_scan_schedule_days_of_week_full = 2131492950;
    /**
     * Not a constant variable, so it is read from this class at run time, first triggering class
     * initialization, and cannot serve as a switch case label.
     */
    public static final int phone_lbl_pc_categories_arr;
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

    static {
        phone_lbl_pc_categories_arr = 2131492952;
    }
}
