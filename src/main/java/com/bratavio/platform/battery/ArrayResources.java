/*
 * Holds integer ids for array resources as public constants. Most are inline literals, while four
 * are blank finals that the static block fills in.
 */
package com.bratavio.platform.battery;

/**
 * Array resource ids.
 * */
public final class ArrayResources{

    /**
     * Because this field is assigned in the static block rather than from a literal, it is not a
     * compile-time constant. Callers read it at run time and cannot use it as a switch case label.
     */
    public static final int below_percent_array;

    /**
     * An inline literal like this one is a constant variable, so its value is copied into every
     * class that uses it. Those classes must be recompiled if it changes.
     */
    public static final int phone_array_scan_schedule_days_of_week = 2131492949;

    public static final int phone_array_scan_schedule_days_of_week_full = 2131492950;

    public static final int phone_sms_support_countries_array = 2131492953;

    public static final int screen_timeout_array;

    public static final int service_group_antitheft = 2131492960;

    public static final int service_group_dnd = 2131492961;

    public static final int service_group_optimize = 2131492962;

    public static final int service_group_personal_security = 2131492963;

    public static final int service_group_scan = 2131492964;

    public static final int service_group_secure_data = 2131492965;

    public static final int sms_status_messages = 2131492968;

    public static final int status_content_strings_freedom = 2131492970;

    public static final int status_content_strings_lifetime = 2131492971;

    public static final int tip_desc_array;

    public static final int tip_title_array;

    static {
        // Each blank final must be assigned exactly once here. The compiler rejects the class if
        // any is missed or assigned twice.
        below_percent_array = 2131492870;
        screen_timeout_array = 2131492959;
        tip_desc_array = 2131492973;
        tip_title_array = 2131492974;
    }
}
