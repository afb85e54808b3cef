/*
 * Keeps one int constant per named boolean flag, each usable as an identifier for that flag; the
 * class has no methods, and nothing in it reads or changes the values.
 */
package com.bratavio.platform.settings;

/**
 * Boolean resource IDs.
 */
public final class BoolResources
{
	/**
	 * All values are distinct, so each name maps to exactly one id and no two names share a
	 * number.
	 */
	public static final int abc_action_bar_embed_tabs = 2131427328;
	public static final int abc_allow_stacked_button_bar = 2131427329;
	public static final int abc_config_actionMenuItemAllCaps = 2131427333;
	public static final int abc_config_closeDialogWhenTouchOutside = 2131427334;
	public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131427335;
	/**
	 * Declared without a value and assigned in the static block below; Java requires exactly one
	 * assignment there before class initialization ends.
	 */
	public static final int auto_image_capture_enabled;
	public static final int backup_data_calendar = 2131427340;
	public static final int backup_data_contacts = 2131427341;
	public static final int backup_data_music = 2131427342;
	public static final int backup_data_picture = 2131427343;
	public static final int backup_data_sms = 2131427344;
	public static final int backup_data_videos = 2131427345;
	public static final int build_japanese = 2131427352;
	public static final int build_market = 2131427353;
	public static final int gpsToggledByMobsec = 2131427362;
	public static final int is_all_notification_setting_enabled;
	public static final int is_application_statistics_enabled;
	public static final int is_push_allowed = 2131427368;
	public static final int is_push_allowed_in_trial = 2131427369;
	public static final int is_uninstall_protection_enabled;
	public static final int is_uninstall_secure_purchased = 2131427372;
	public static final int is_uninstall_secure_trial = 2131427373;
	public static final int is_web_console_enabled;
	public static final int log_enabled = 2131427378;
	public static final int multiple_free_trial_allowed = 2131427379;
	public static final int wasGcmIdAvailableAtActivation = 2131427388;

	/**
	 * Assigns the five blank finals; they are not constant expressions, so other classes read them
	 * at run time rather than having the numbers copied in at compile time, unlike the other
	 * fields.
	 */
	static
	{
		auto_image_capture_enabled = 2131427339;
		is_all_notification_setting_enabled = 2131427366;
		is_application_statistics_enabled = 2131427367;
		is_uninstall_protection_enabled = 2131427371;
		is_web_console_enabled = 2131427374;
	}

}
