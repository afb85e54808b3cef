/*
 * Exposes Android resource ids as int constants under readable names, most of them copied from the
 * generated R class.
 */
package com.bratavio.platform;

public final class StringResourceIds{
	/**
	 * A blank final assigned in the static block below, which gives the same value as an inline
	 * initializer.
	 */
	public static final int phone_sms_support_countries_array;
	
	static {
		phone_sms_support_countries_array=R.array.phone_sms_support_countries_array;
	}

	public static final int btn_ok = R.string.btn_ok;
	public static final int msg_share_template = R.string.msg_share_template;
	public static final int msg_tip_template = R.string.msg_tip_template;
	public static final int phone_msg_updt_network_none_desc = R.string.phone_msg_updt_network_none_desc;
	public static final int phone_title_reg_error_no_network = R.string.phone_title_reg_error_no_network;
	public static final int screen_title_license_header = R.string.screen_title_license_header;

	/**
	 * These fields hold literal integers instead of referring to R, so regenerating resources does
	 * not change them.
	 */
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
