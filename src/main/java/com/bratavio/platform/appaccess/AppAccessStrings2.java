package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class AppAccessStrings2 {
    public static final int aa_analytics_block_apps_range = R.string.aa_analytics_block_apps_range;
    public static final int aa_analytics_dialog_buy_premium = R.string.aa_analytics_dialog_buy_premium;
    public static final int aa_analytics_dialog_cancel = R.string.aa_analytics_dialog_cancel;
    public static final int aa_analytics_dialog_ok = R.string.aa_analytics_dialog_ok;
    public static final int aa_analytics_intruder_capture = R.string.aa_analytics_intruder_capture;
    public static final int aa_analytics_intruder_capture_failed = R.string.aa_analytics_intruder_capture_failed;
    public static final int aa_analytics_launch = R.string.aa_analytics_launch;
    public static final int aa_analytics_promo_card = R.string.aa_analytics_promo_card;
    public static final int aa_analytics_setting_capture_intruder_image_disabled = R.string.aa_analytics_setting_capture_intruder_image_disabled;
    public static final int aa_analytics_setting_capture_intruder_image_enabled = R.string.aa_analytics_setting_capture_intruder_image_enabled;
    public static final int aa_analytics_setting_scramble_keyboard_disabled = R.string.aa_analytics_setting_scramble_keyboard_disabled;
    public static final int aa_analytics_setting_scramble_keyboard_enabled = R.string.aa_analytics_setting_scramble_keyboard_enabled;
    public static final int aa_analytics_setting_show_add_to_app_access_dialog_disabled = R.string.aa_analytics_setting_show_add_to_app_access_dialog_disabled;
    public static final int aa_analytics_setting_show_add_to_app_access_dialog_enabled = R.string.aa_analytics_setting_show_add_to_app_access_dialog_enabled;
    public static final int aa_analytics_setting_view_intruder_image = R.string.aa_analytics_setting_view_intruder_image;
    public static final int aa_analytics_settings = R.string.aa_analytics_settings;
    public static final int aa_banner_ads_unit = R.string.aa_banner_ads_unit;
    public static final int aa_get_go = R.string.aa_get_go;
    public static final int aa_lbl_buy_premium = R.string.aa_lbl_buy_premium;
    public static final int aa_lbl_scramble_keyboard = R.string.aa_lbl_scramble_keyboard;
    public static final int aa_lbl_show_add_to_app_access_dialog = R.string.aa_lbl_show_add_to_app_access_dialog;
    public static final int aa_lbl_view_intruder = R.string.aa_lbl_view_intruder;
    public static final int aa_msg_app_locked = R.string.aa_msg_app_locked;
    public static final int aa_msg_app_unlocked = R.string.aa_msg_app_unlocked;
    public static final int aa_msg_promo_card_result = R.string.aa_msg_promo_card_result;
    public static final int aa_premium_purchase_msg = R.string.aa_premium_purchase_msg;
    public static final int aa_promo_card_subtitle = R.string.aa_promo_card_subtitle;
    public static final int aa_title = R.string.aa_title;
    public static final int aa_title_capital = R.string.aa_title_capital;
    public static final int app_name = R.string.app_name;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int msg_calculating = R.string.msg_calculating;
    public static final int msg_front_camera_not_available = R.string.msg_front_camera_not_available;
    public static final int not_configured = R.string.not_configured;
    public static final int notification_title_intruder_found = R.string.notification_title_intruder_found;
}
