/*
 * Holds fixed integer resource identifiers as public static final fields for other code to
 * reference by name.
 */
package com.bratavio.platform.movetosdcard;

final public class ResourceIds {

	static public final int phone_sms_support_countries_array = 2131492953;

	static public final int service_group_scan = 2131492964;
	static public final int service_group_secure_data = 2131492965;
	static public final int service_group_optimize = 2131492962;
	static public final int service_group_personal_security = 2131492963;
	static public final int service_group_dnd = 2131492961;

	static public final int sms_status_messages = 2131492968;

	/**
	 * Assigned in the static block rather than inline, so unlike the other fields it is not a
	 * compile-time constant, and other classes read it at run time instead of inlining its value.
	 */
	static public final int misc_file_extentions;
	static public final int phone_array_scan_schedule_days_of_week = 2131492949;
	static public final int phone_array_scan_schedule_days_of_week_full = 2131492950;
	public static final int status_content_strings_freedom = 2131492970;
	public static final int status_content_strings_lifetime = 2131492971;

	public static final int service_group_antitheft = 2131492960;

	static {
		misc_file_extentions = 2131492940;
	}
}
