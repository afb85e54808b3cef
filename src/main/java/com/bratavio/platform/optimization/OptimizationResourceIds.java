/*
 * Holds int resource ids as public static final constants, which other classes pass to resource
 * lookups, such as the string array that OptimizationHelper.killRunningApps reads through
 * ResourceUtils. Most are set by constant initializers; five are blank finals assigned in the
 * static block.
 */
package com.bratavio.platform.optimization;

/**
 * defines constants for resource IDs in Optimization module
 *
 */
public final class OptimizationResourceIds {

    public static final int phone_sms_support_countries_array = 2131492953;

    public static final int phone_array_scan_schedule_days_of_week = 2131492949;
    public static final int phone_array_scan_schedule_days_of_week_full = 2131492950;

    public static final int service_group_antitheft = 2131492960;
    public static final int service_group_dnd = 2131492961;
    public static final int service_group_optimize = 2131492962;
    public static final int service_group_personal_security = 2131492963;
    public static final int service_group_scan = 2131492964;
    public static final int service_group_secure_data = 2131492965;

    public static final int status_content_strings_lifetime = 2131492971;
    public static final int status_content_strings_freedom = 2131492970;
    public static final int sms_status_messages = 2131492968;

    /**
     * These five are not compile-time constants, so callers read them from this class at run time
     * instead of inlining the value. Each must be assigned exactly once in the static block below,
     * or the class will not compile.
     */
    public static final int analytics_opt_installed_apps_sort_by_options;

    /**
     * OptimizationHelper.killRunningApps copies this string array into an ArrayList and passes it
     * to OptimizeManager.killRunningApps on each kill run.
     */
    public static final int array_opt_excluded_system_apps;

    public static final int opt_frg_apps_list_sort_items;
    public static final int opt_tips;
    public static final int opt_tips_description;

    static {
        analytics_opt_installed_apps_sort_by_options = 2131492865;
        array_opt_excluded_system_apps = 2131492869;
        opt_frg_apps_list_sort_items = 2131492941;
        opt_tips = 2131492942;
        opt_tips_description = 2131492943;
    }
}
