/*
 * Holds integer identifiers for array resources, one public constant per name. Each field is a
 * compile-time constant, so code that reads one compiles the number into itself, and changing a
 * value here needs those callers rebuilt.
 */
package com.bratavio.platform.privacyprotection;

public final class ArrayAndStringIds {
	public static final int phone_array_scan_schedule_days_of_week = 0x7f0c0055;
	public static final int phone_array_scan_schedule_days_of_week_full = 0x7f0c0056;
	public static final int phone_sms_support_countries_array = 0x7f0c0059;
	/**
	 * The six service group ids run consecutively.
	 */
	public static final int service_group_antitheft = 0x7f0c0060;
	public static final int service_group_dnd = 0x7f0c0061;
	public static final int service_group_optimize = 0x7f0c0062;
	public static final int service_group_personal_security = 0x7f0c0063;
	public static final int service_group_scan = 0x7f0c0064;
	public static final int service_group_secure_data = 0x7f0c0065;
	public static final int sms_status_messages = 0x7f0c0068;
	public static final int status_content_strings_freedom = 0x7f0c006a;
	public static final int status_content_strings_lifetime = 0x7f0c006b;
}
