/*
 * Holds integer identifiers for array resources, each a static final int that callers read without
 * creating an instance. TraiCategoryLoadTask passes trai_partially_block_categories to
 * ResourceUtils.getStringArray to fetch its category strings. Because the values are compile-time
 * constants, Java inlines them into the classes that use them, so any change here needs those
 * callers recompiled.
 */
package com.bratavio.platform.callblockui;

public final class CallBlockArrayIds {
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
   public static final int trai_msg_tokens = 2131492975;
   public static final int trai_partially_block_categories = 2131492976;
   public static final int trai_stop_0_mcc_mnc = 2131492977;
}
