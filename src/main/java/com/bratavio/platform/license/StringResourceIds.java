/*
 * Holds one int constant per string-array resource name, with values from 0x7f0c0010 to
 * 0x7f0c006b. Because the fields are static final literals, readers get the value inlined at
 * compile time and must be rebuilt after any change here. Numeric order differs from declared
 * order, so callers must refer to each array by its field.
 */
package com.bratavio.platform.license;

/**
 * Declares string-array resource IDs.
 */
public final class StringResourceIds {

	/**
	 * In the first six fields, each product ID list value is even and its subscription info list
	 * is one higher. The backup pair is 0x10 and 0x11, the premium pair is 0x12 and 0x13, and the
	 * renewal pair is 0x14 and 0x15. The declared order is therefore not the numeric order.
	 */
	public static final int fortumo_premium_product_id_list = 0x7f0c0012;
	public static final int fortumo_premium_subscription_info_list = 0x7f0c0013;
	public static final int fortumo_renewal_product_id_list = 0x7f0c0014;
	public static final int fortumo_renewal_subscription_info_list = 0x7f0c0015;
	public static final int fortumo_backup_product_id_list = 0x7f0c0010;
	public static final int fortumo_backup_subscription_info_list = 0x7f0c0011;
	/**
	 * These six fields repeat the pattern six higher: backup at 0x16 and 0x17, premium at 0x18 and
	 * 0x19, and renewal at 0x1a and 0x1b.
	 */
	public static final int google_play_premium_product_id_list = 0x7f0c0018;
	public static final int google_play_premium_subscription_info_list = 0x7f0c0019;
	public static final int google_play_renewal_product_id_list = 0x7f0c001a;
	public static final int google_play_renewal_subscription_info_list = 0x7f0c001b;
	public static final int google_play_backup_product_id_list = 0x7f0c0016;
	public static final int google_play_backup_subscription_info_list = 0x7f0c0017;
	/**
	 * The short and full day-of-week arrays are adjacent at 0x55 and 0x56.
	 */
	public static final int phone_array_scan_schedule_days_of_week = 0x7f0c0055;
	public static final int phone_array_scan_schedule_days_of_week_full = 0x7f0c0056;
	/**
	 * These four status arrays are numbered by name, not by declared order. expired is 0x5a,
	 * not_purchased is 0x5b, pirated is 0x5c and purchased is 0x5d.
	 */
	public static final int premium_purchased = 0x7f0c005d;
	public static final int premium_not_purchased = 0x7f0c005b;
	public static final int premium_expired = 0x7f0c005a;
	public static final int premium_pirated = 0x7f0c005c;
	/**
	 * insurance_city_list is 0x31, which places it inside the per-region run, between lakshadweep
	 * (0x30) and madhyapradesh (0x32).
	 */
	public static final int insurance_city_list = 0x7f0c0031;
	public static final int ins_state_list = 0x7f0c001d;
	public static final int states_shortcode = 0x7f0c0069;
	/**
	 * The six service_group_ fields hold 0x60 to 0x65 in name order: antitheft, dnd, optimize,
	 * personal_security, scan, then secure_data.
	 */
	public static final int service_group_secure_data = 0x7f0c0065;
	public static final int service_group_antitheft = 0x7f0c0060;
	public static final int service_group_personal_security = 0x7f0c0063;
	public static final int service_group_optimize = 0x7f0c0062;
	public static final int service_group_scan = 0x7f0c0064;
	public static final int service_group_dnd = 0x7f0c0061;
	public static final int phone_sms_support_countries_array = 0x7f0c0059;
	public static final int status_content_strings_lifetime = 0x7f0c006b;
	public static final int status_content_strings_freedom = 0x7f0c006a;
	public static final int phone_array_device_type = 0x7f0c0053;
	public static final int sms_status_messages = 0x7f0c0068;
	/**
	 * The thirty-six insurance_city_ region fields, together with insurance_city_list, fill every
	 * value from 0x1e to 0x42. Each region field follows declared order and skips 0x31.
	 */
	public static final int insurance_city_andaman = 0x7f0c001e;
	public static final int insurance_city_andhra = 0x7f0c001f;
	public static final int insurance_city_arunachal = 0x7f0c0020;
	public static final int insurance_city_assam = 0x7f0c0021;
	public static final int insurance_city_bihar = 0x7f0c0022;
	public static final int insurance_city_chandigarh = 0x7f0c0023;
	public static final int insurance_city_chhattisgarh = 0x7f0c0024;
	public static final int insurance_city_dadra = 0x7f0c0025;
	public static final int insurance_city_daman = 0x7f0c0026;
	public static final int insurance_city_delhi = 0x7f0c0027;
	public static final int insurance_city_goa = 0x7f0c0028;
	public static final int insurance_city_gujrat = 0x7f0c0029;
	public static final int insurance_city_haryana = 0x7f0c002a;
	public static final int insurance_city_himachal = 0x7f0c002b;
	public static final int insurance_city_jammu = 0x7f0c002c;
	public static final int insurance_city_jharkhand = 0x7f0c002d;
	public static final int insurance_city_karnataka = 0x7f0c002e;
	public static final int insurance_city_kerala = 0x7f0c002f;
	public static final int insurance_city_lakshadweep = 0x7f0c0030;
	public static final int insurance_city_madhyapradesh = 0x7f0c0032;
	public static final int insurance_city_maharashtra = 0x7f0c0033;
	public static final int insurance_city_manipur = 0x7f0c0034;
	public static final int insurance_city_meghalaya = 0x7f0c0035;
	public static final int insurance_city_mizoram = 0x7f0c0036;
	public static final int insurance_city_nagaland = 0x7f0c0037;
	public static final int insurance_city_odisha = 0x7f0c0038;
	public static final int insurance_city_puducherry = 0x7f0c0039;
	public static final int insurance_city_punjab = 0x7f0c003a;
	public static final int insurance_city_rajasthan = 0x7f0c003b;
	public static final int insurance_city_sikkim = 0x7f0c003c;
	public static final int insurance_city_tamilnadu = 0x7f0c003d;
	public static final int insurance_city_telangana = 0x7f0c003e;
	public static final int insurance_city_tripura = 0x7f0c003f;
	public static final int insurance_city_uttarakhand = 0x7f0c0040;
	public static final int insurance_city_uttarpradesh = 0x7f0c0041;
	public static final int insurance_city_westbengal = 0x7f0c0042;

}
