/*
 * Gathers 27 public int constants under names that mention schedules, quarantine, service groups,
 * SMS and virus protection, so other code can refer to each number by name. The class has no
 * methods and no state beyond these static final fields, and being final it cannot be subclassed.
 * Fields are declared in name order, and their values rise in that same order.
 */
package com.bratavio.platform.scan;

public final class ArrayIds {
    /**
     * Each value is a compile-time constant, so classes compiled against it carry their own copy
     * of the number; a changed value reaches them only after they are recompiled.
     */
    public static final int analytics_av_schedule_frequency = 2131492864;
    public static final int array_av_vulnerability_desc = 2131492866;
    public static final int array_av_vulnerability_names = 2131492867;
    /**
     * Values are not contiguous: 2131492867 is followed by 2131492873, so no constant can be
     * computed from another by its position in the list.
     */
    public static final int delete_quarantined_files_days = 2131492873;
    public static final int lbl_av_delete_quarantined_files_days = 2131492932;
    public static final int phone_array_date_with_suffix = 2131492946;
    public static final int phone_array_scan_schedule_dates_of_month = 2131492948;
    public static final int phone_array_scan_schedule_days_of_week = 2131492949;
    public static final int phone_array_scan_schedule_days_of_week_full = 2131492950;
    public static final int phone_array_scan_schedule_frequency = 2131492951;
    public static final int phone_sms_support_countries_array = 2131492953;
    public static final int scan_engine_mirror_urls = 2131492958;
    public static final int service_group_antitheft = 2131492960;
    public static final int service_group_dnd = 2131492961;
    public static final int service_group_optimize = 2131492962;
    public static final int service_group_personal_security = 2131492963;
    public static final int service_group_scan = 2131492964;
    public static final int service_group_secure_data = 2131492965;
    public static final int sms_status_messages = 2131492968;
    public static final int status_content_strings_freedom = 2131492970;
    public static final int status_content_strings_lifetime = 2131492971;
    public static final int virus_protection_actions_application_threat = 2131492978;
    public static final int virus_protection_actions_file_threat = 2131492979;
    public static final int virus_protection_actions_status = 2131492980;
    public static final int virus_protection_events_application_threat = 2131492981;
    public static final int virus_protection_events_file_threat = 2131492982;
    public static final int virus_protection_events_status = 2131492983;
    public static final int virus_protection_reports = 2131492984;
}
