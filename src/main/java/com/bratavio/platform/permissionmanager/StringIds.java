package com.bratavio.platform.permissionmanager;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class StringIds {
    public static final int app_name = R.string.app_name;
    public static final int btn_permission_card_button_text = R.string.btn_permission_card_button_text;
    public static final int lbl_SD_permission_card_action_text = R.string.lbl_SD_permission_card_action_text;
    public static final int lbl_SD_permission_card_result_text = R.string.lbl_SD_permission_card_result_text;
    public static final int lbl_SD_permission_card_result_title = R.string.lbl_SD_permission_card_result_title;
    public static final int lbl_SD_permission_card_title = R.string.lbl_SD_permission_card_title;
    public static final int lbl_accessibility_permission_card_action_text = R.string.lbl_accessibility_permission_card_action_text;
    public static final int lbl_accessibility_permission_card_result_text = R.string.lbl_accessibility_permission_card_result_text;
    public static final int lbl_accessibility_permission_card_result_title = R.string.lbl_accessibility_permission_card_result_title;
    public static final int lbl_accessibility_permission_card_title = R.string.lbl_accessibility_permission_card_title;
    public static final int lbl_data_saver_card_action_text = R.string.lbl_data_saver_card_action_text;
    public static final int lbl_data_saver_card_result_text = R.string.lbl_data_saver_card_result_text;
    public static final int lbl_data_saver_card_result_title = R.string.lbl_data_saver_card_result_title;
    public static final int lbl_data_saver_card_title = R.string.lbl_data_saver_card_title;
    public static final int lbl_m_permission_card_action_text = R.string.lbl_m_permission_card_action_text;
    public static final int lbl_m_permission_card_result_text = R.string.lbl_m_permission_card_result_text;
    public static final int lbl_m_permission_card_result_title = R.string.lbl_m_permission_card_result_title;
    public static final int lbl_m_permission_card_title = R.string.lbl_m_permission_card_title;
    public static final int lbl_overlay_permission_card_action_text = R.string.lbl_overlay_permission_card_action_text;
    public static final int lbl_overlay_permission_card_result_text = R.string.lbl_overlay_permission_card_result_text;
    public static final int lbl_overlay_permission_card_result_title = R.string.lbl_overlay_permission_card_result_title;
    public static final int lbl_overlay_permission_card_title = R.string.lbl_overlay_permission_card_title;
    public static final int lbl_permission_accessibility_help = R.string.lbl_permission_accessibility_help;
    public static final int lbl_permission_accessibility_setting_mismatch_help = R.string.lbl_permission_accessibility_setting_mismatch_help;
    public static final int lbl_permission_app_info_msg = R.string.lbl_permission_app_info_msg;
    public static final int lbl_permission_data_saver_notification_subtext = R.string.lbl_permission_data_saver_notification_subtext;
    public static final int lbl_permission_data_saver_notification_title = R.string.lbl_permission_data_saver_notification_title;
    public static final int lbl_permission_desc_M_permissions = R.string.lbl_permission_desc_M_permissions;
    public static final int lbl_permission_desc_SD_Card = R.string.lbl_permission_desc_SD_Card;
    public static final int lbl_permission_desc_accessibility = R.string.lbl_permission_desc_accessibility;
    public static final int lbl_permission_desc_data_saver = R.string.lbl_permission_desc_data_saver;
    public static final int lbl_permission_desc_dnd = R.string.lbl_permission_desc_dnd;
    public static final int lbl_permission_desc_draw_over_apps = R.string.lbl_permission_desc_draw_over_apps;
    public static final int lbl_permission_desc_usage_access = R.string.lbl_permission_desc_usage_access;
    public static final int lbl_permission_desc_write_settings = R.string.lbl_permission_desc_write_settings;
    public static final int lbl_permission_sd_card_hint = R.string.lbl_permission_sd_card_hint;
    public static final int lbl_permission_write_system_setting_info = R.string.lbl_permission_write_system_setting_info;
    public static final int lbl_usage_access_permission_card_action_text = R.string.lbl_usage_access_permission_card_action_text;
    public static final int lbl_usage_access_permission_card_result_text = R.string.lbl_usage_access_permission_card_result_text;
    public static final int lbl_usage_access_permission_card_result_title = R.string.lbl_usage_access_permission_card_result_title;
    public static final int lbl_usage_access_permission_card_title = R.string.lbl_usage_access_permission_card_title;
}
