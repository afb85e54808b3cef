package com.bratavio.platform.optimization;

import com.bratavio.platform.R;

/**
 * Resource ids of the optimization module, read through R.
 */
public final class OptimizationStrings {

    private OptimizationStrings() {
    }

    public static final int ad_optimize_settings = R.string.ad_optimize_settings;
    public static final int analytics_one_tap_widget_added_manually = R.string.analytics_one_tap_widget_added_manually;
    public static final int analytics_one_tap_widget_already_optimized = R.string.analytics_one_tap_widget_already_optimized;
    public static final int analytics_one_tap_widget_back_pressed = R.string.analytics_one_tap_widget_back_pressed;
    public static final int analytics_one_tap_widget_clicked = R.string.analytics_one_tap_widget_clicked;
    public static final int analytics_opt_auto_optimize_card_action_clicked = R.string.analytics_opt_auto_optimize_card_action_clicked;
    public static final int analytics_opt_auto_optimize_card_screen_name = R.string.analytics_opt_auto_optimize_card_screen_name;
    public static final int analytics_opt_device_is_awesome_card_screen_name = R.string.analytics_opt_device_is_awesome_card_screen_name;
    public static final int analytics_opt_installed_apps_screen_name = R.string.analytics_opt_installed_apps_screen_name;
    public static final int analytics_opt_installed_apps_sort_by = R.string.analytics_opt_installed_apps_sort_by;
    public static final int analytics_opt_installed_apps_uninstall_clicked = R.string.analytics_opt_installed_apps_uninstall_clicked;
    public static final int analytics_opt_optimize_now_optimize_clicked = R.string.analytics_opt_optimize_now_optimize_clicked;
    public static final int analytics_opt_optimize_now_screen_name = R.string.analytics_opt_optimize_now_screen_name;
    public static final int analytics_opt_respawning_apps_card_force_stop_clicked = R.string.analytics_opt_respawning_apps_card_force_stop_clicked;
    public static final int analytics_opt_respawning_apps_card_ignore_clicked = R.string.analytics_opt_respawning_apps_card_ignore_clicked;
    public static final int analytics_opt_respawning_apps_card_screen_name = R.string.analytics_opt_respawning_apps_card_screen_name;
    public static final int analytics_opt_settings_auto_optimize_changed = R.string.analytics_opt_settings_auto_optimize_changed;
    public static final int analytics_opt_settings_format_clicked = R.string.analytics_opt_settings_format_clicked;
    public static final int analytics_opt_settings_screen_name = R.string.analytics_opt_settings_screen_name;
    public static final int analytics_opt_status_card_screen_name = R.string.analytics_opt_status_card_screen_name;
    public static final int analytics_opt_summary_screen_name = R.string.analytics_opt_summary_screen_name;
    public static final int analytics_opt_uninstall_apps_card_action_clicked = R.string.analytics_opt_uninstall_apps_card_action_clicked;
    public static final int analytics_opt_uninstall_apps_card_screen_name = R.string.analytics_opt_uninstall_apps_card_screen_name;
    public static final int analytics_opt_uninstalled_apps_app_restored = R.string.analytics_opt_uninstalled_apps_app_restored;
    public static final int analytics_opt_uninstalled_apps_clear_clicked = R.string.analytics_opt_uninstalled_apps_clear_clicked;
    public static final int analytics_opt_uninstalled_apps_screen_name = R.string.analytics_opt_uninstalled_apps_screen_name;
    public static final int app_invite_host = R.string.app_invite_host;
    public static final int app_invite_scheme = R.string.app_invite_scheme;
    public static final int base_deep_link = R.string.base_deep_link;
    public static final int btn_opt_set_auto_optimize = R.string.btn_opt_set_auto_optimize;
    public static final int btn_uninstall = R.string.btn_uninstall;
    public static final int one_tap_widget_name_homescreen = R.string.one_tap_widget_name_homescreen;
    public static final int one_tap_widget_result_line1 = R.string.one_tap_widget_result_line1;
    public static final int one_tap_widget_result_line2 = R.string.one_tap_widget_result_line2;
    public static final int opt_app_invite_share_action = R.string.opt_app_invite_share_action;
    public static final int opt_app_invite_share_img_uri = R.string.opt_app_invite_share_img_uri;
    public static final int opt_app_invite_share_message = R.string.opt_app_invite_share_message;
    public static final int opt_app_invite_share_title = R.string.opt_app_invite_share_title;
    public static final int opt_card_device_awesome_subtext = R.string.opt_card_device_awesome_subtext;
    public static final int opt_card_device_awesome_title = R.string.opt_card_device_awesome_title;
    public static final int opt_card_respawning_apps_action_text_result = R.string.opt_card_respawning_apps_action_text_result;
    public static final int opt_card_respawning_apps_no_app_selected_force_stop = R.string.opt_card_respawning_apps_no_app_selected_force_stop;
    public static final int opt_card_respawning_apps_no_app_selected_ignore = R.string.opt_card_respawning_apps_no_app_selected_ignore;
    public static final int opt_card_uninstall_apps_actiontext_result = R.string.opt_card_uninstall_apps_actiontext_result;
    public static final int opt_card_uninstall_apps_actiontext_result_with_size = R.string.opt_card_uninstall_apps_actiontext_result_with_size;
    public static final int opt_card_uninstall_apps_no_app_selected = R.string.opt_card_uninstall_apps_no_app_selected;
    public static final int opt_deep_link = R.string.opt_deep_link;
    public static final int opt_lbl_select_app = R.string.opt_lbl_select_app;
    public static final int opt_notification_device_awesome_subtitle = R.string.opt_notification_device_awesome_subtitle;
    public static final int opt_notification_device_awesome_title = R.string.opt_notification_device_awesome_title;
    public static final int phone_lbl_optwidgets_added = R.string.phone_lbl_optwidgets_added;
    public static final int state_good = R.string.state_good;
    public static final int state_low = R.string.state_low;
    public static final int state_ok = R.string.state_ok;
    public static final int string_opt_result_card_set_auto_optimize_action_text = R.string.string_opt_result_card_set_auto_optimize_action_text;
    public static final int strings_opt_dashboard_menu_item_desc = R.string.strings_opt_dashboard_menu_item_desc;
    public static final int strings_opt_dashboard_menu_item_title = R.string.strings_opt_dashboard_menu_item_title;
    public static final int strings_opt_format_phone_uninstall_dialog_btn_cancel = R.string.strings_opt_format_phone_uninstall_dialog_btn_cancel;
    public static final int strings_opt_quick_notification_already_optimized = R.string.strings_opt_quick_notification_already_optimized;
    public static final int strings_opt_quick_notification_result = R.string.strings_opt_quick_notification_result;
    public static final int strings_opt_settings_installed_apps_rarely_used_msg = R.string.strings_opt_settings_installed_apps_rarely_used_msg;
    public static final int strings_opt_settings_listitem_desc_auto_optimize = R.string.strings_opt_settings_listitem_desc_auto_optimize;
    public static final int strings_opt_settings_listitem_desc_format_phone = R.string.strings_opt_settings_listitem_desc_format_phone;
    public static final int strings_opt_settings_listitem_desc_optimize_now = R.string.strings_opt_settings_listitem_desc_optimize_now;
    public static final int strings_opt_settings_listitem_title_auto_optimize = R.string.strings_opt_settings_listitem_title_auto_optimize;
    public static final int strings_opt_settings_listitem_title_format_phone = R.string.strings_opt_settings_listitem_title_format_phone;
    public static final int strings_opt_settings_listitem_title_installed_apps = R.string.strings_opt_settings_listitem_title_installed_apps;
    public static final int strings_opt_settings_listitem_title_installed_apps_above_N = R.string.strings_opt_settings_listitem_title_installed_apps_above_N;
    public static final int strings_opt_settings_listitem_title_optimize_now = R.string.strings_opt_settings_listitem_title_optimize_now;
    public static final int strings_opt_settings_listitem_title_summary = R.string.strings_opt_settings_listitem_title_summary;
    public static final int strings_opt_settings_listitem_title_uninstalled_apps = R.string.strings_opt_settings_listitem_title_uninstalled_apps;
    public static final int strings_opt_settings_optimize_now_action_btn_stop = R.string.strings_opt_settings_optimize_now_action_btn_stop;
    public static final int strings_opt_settings_optimize_now_card_action_btn = R.string.strings_opt_settings_optimize_now_card_action_btn;
    public static final int strings_opt_settings_optimize_now_card_action_btn_done = R.string.strings_opt_settings_optimize_now_card_action_btn_done;
    public static final int strings_opt_settings_optimize_now_card_result = R.string.strings_opt_settings_optimize_now_card_result;
    public static final int strings_opt_settings_optimize_now_card_result_already_optimized = R.string.strings_opt_settings_optimize_now_card_result_already_optimized;
    public static final int strings_opt_settings_optimize_now_card_subtext = R.string.strings_opt_settings_optimize_now_card_subtext;
    public static final int strings_opt_settings_optimize_now_card_title = R.string.strings_opt_settings_optimize_now_card_title;
    public static final int strings_opt_settings_optimize_now_card_title_optimizing = R.string.strings_opt_settings_optimize_now_card_title_optimizing;
    public static final int strings_opt_settings_optimize_now_title = R.string.strings_opt_settings_optimize_now_title;
    public static final int strings_opt_settings_subtext = R.string.strings_opt_settings_subtext;
    public static final int strings_opt_settings_summary_available_ram_percent = R.string.strings_opt_settings_summary_available_ram_percent;
    public static final int strings_opt_settings_summary_title = R.string.strings_opt_settings_summary_title;
    public static final int strings_opt_settings_summary_used_ram_percent = R.string.strings_opt_settings_summary_used_ram_percent;
    public static final int strings_opt_settings_title = R.string.strings_opt_settings_title;
    public static final int subtitle_uninstall_dialog = R.string.subtitle_uninstall_dialog;
    public static final int title_uninstall_dialog = R.string.title_uninstall_dialog;
    public static final int title_uninstall_single_dialog = R.string.title_uninstall_single_dialog;
    public static final int ad_optimize_card_interstitial = R.string.ad_optimize_card_interstitial;
    public static final int analytics_opt_optimize_now_card_action_clicked = R.string.analytics_opt_optimize_now_card_action_clicked;
    public static final int analytics_opt_optimize_now_card_screen_name = R.string.analytics_opt_optimize_now_card_screen_name;
    public static final int opt_app_invite_msg = R.string.opt_app_invite_msg;
    public static final int opt_app_invite_msg_with_sender_name = R.string.opt_app_invite_msg_with_sender_name;
    public static final int strings_opt_settings_optimize_now_card_action_btn_stop = R.string.strings_opt_settings_optimize_now_card_action_btn_stop;
}
