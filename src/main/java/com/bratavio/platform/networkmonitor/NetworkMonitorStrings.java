package com.bratavio.platform.networkmonitor;

import com.bratavio.platform.R;

/**
 * Resource ids of the networkmonitor module, read through R.
 */
public final class NetworkMonitorStrings {

    private NetworkMonitorStrings() {
    }

    public static final int app_name = R.string.app_name;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int custom_plan = R.string.custom_plan;
    public static final int du_action_desc_set_data_plan_card = R.string.du_action_desc_set_data_plan_card;
    public static final int du_action_notification_continue = R.string.du_action_notification_continue;
    public static final int du_action_notification_disconnect = R.string.du_action_notification_disconnect;
    public static final int du_btn_action_set_data_plan_card = R.string.du_btn_action_set_data_plan_card;
    public static final int du_card_msg_data_usage_aborted = R.string.du_card_msg_data_usage_aborted;
    public static final int du_card_msg_data_usage_aborted_perm_missing = R.string.du_card_msg_data_usage_aborted_perm_missing;
    public static final int du_card_msg_data_usage_exhausted = R.string.du_card_msg_data_usage_exhausted;
    public static final int du_card_msg_data_usage_over = R.string.du_card_msg_data_usage_over;
    public static final int du_card_msg_underconsumed = R.string.du_card_msg_underconsumed;
    public static final int du_desc_tracker_off_confirm_dlg = R.string.du_desc_tracker_off_confirm_dlg;
    public static final int du_desc_tracker_off_confirm_dlg_m = R.string.du_desc_tracker_off_confirm_dlg_m;
    public static final int du_dlg_new_sim_btn1_title = R.string.du_dlg_new_sim_btn1_title;
    public static final int du_dlg_new_sim_btn2_title = R.string.du_dlg_new_sim_btn2_title;
    public static final int du_dlg_no_sim_btn_title = R.string.du_dlg_no_sim_btn_title;
    public static final int du_error_msg_zero_value_error = R.string.du_error_msg_zero_value_error;
    public static final int du_ga_action_card_action_taken = R.string.du_ga_action_card_action_taken;
    public static final int du_ga_action_data_plan_custom = R.string.du_ga_action_data_plan_custom;
    public static final int du_ga_action_data_plan_monthly = R.string.du_ga_action_data_plan_monthly;
    public static final int du_ga_action_data_plan_set = R.string.du_ga_action_data_plan_set;
    public static final int du_ga_action_donot_notify_daily_limit_reached = R.string.du_ga_action_donot_notify_daily_limit_reached;
    public static final int du_ga_action_donot_notify_plan_over = R.string.du_ga_action_donot_notify_plan_over;
    public static final int du_ga_action_notify_daily_limit_reached = R.string.du_ga_action_notify_daily_limit_reached;
    public static final int du_ga_action_notify_plan_over = R.string.du_ga_action_notify_plan_over;
    public static final int du_ga_action_settings_changed_tracker = R.string.du_ga_action_settings_changed_tracker;
    public static final int du_ga_frg_appwise_breakup = R.string.du_ga_frg_appwise_breakup;
    public static final int du_ga_frg_daily_limit_updated_card = R.string.du_ga_frg_daily_limit_updated_card;
    public static final int du_ga_frg_set_data_plan = R.string.du_ga_frg_set_data_plan;
    public static final int du_ga_frg_status_card_ok = R.string.du_ga_frg_status_card_ok;
    public static final int du_ga_fun_1gb_to_2gb = R.string.du_ga_fun_1gb_to_2gb;
    public static final int du_ga_fun_201mb_to_400mb = R.string.du_ga_fun_201mb_to_400mb;
    public static final int du_ga_fun_2gb_to_5gb = R.string.du_ga_fun_2gb_to_5gb;
    public static final int du_ga_fun_300mb_to_1gb = R.string.du_ga_fun_300mb_to_1gb;
    public static final int du_ga_fun_401mb_to_800mb = R.string.du_ga_fun_401mb_to_800mb;
    public static final int du_ga_fun_801mb_to_1gb = R.string.du_ga_fun_801mb_to_1gb;
    public static final int du_ga_fun_app_having_offset = R.string.du_ga_fun_app_having_offset;
    public static final int du_ga_fun_daily_limit_reached = R.string.du_ga_fun_daily_limit_reached;
    public static final int du_ga_fun_data_plan_over = R.string.du_ga_fun_data_plan_over;
    public static final int du_ga_fun_data_used_till = R.string.du_ga_fun_data_used_till;
    public static final int du_ga_fun_greater_than_1gb = R.string.du_ga_fun_greater_than_1gb;
    public static final int du_ga_fun_greater_than_5gb = R.string.du_ga_fun_greater_than_5gb;
    public static final int du_ga_fun_less_than_200mb = R.string.du_ga_fun_less_than_200mb;
    public static final int du_ga_fun_less_than_300mb = R.string.du_ga_fun_less_than_300mb;
    public static final int du_ga_fun_user_data_plan = R.string.du_ga_fun_user_data_plan;
    public static final int du_ga_plan_aborted_card = R.string.du_ga_plan_aborted_card;
    public static final int du_ga_plan_set_from_card = R.string.du_ga_plan_set_from_card;
    public static final int du_ga_set_data_plan_card = R.string.du_ga_set_data_plan_card;
    public static final int du_ga_settings_home_screen = R.string.du_ga_settings_home_screen;
    public static final int du_ga_status_disabled = R.string.du_ga_status_disabled;
    public static final int du_ga_status_enabled = R.string.du_ga_status_enabled;
    public static final int du_lbl_data_plan = R.string.du_lbl_data_plan;
    public static final int du_lbl_sim = R.string.du_lbl_sim;
    public static final int du_msg_already_used_greater_than_data_plan_value = R.string.du_msg_already_used_greater_than_data_plan_value;
    public static final int du_msg_configured_sim_not_present = R.string.du_msg_configured_sim_not_present;
    public static final int du_msg_disable_mobile_data = R.string.du_msg_disable_mobile_data;
    public static final int du_msg_enable_tracker = R.string.du_msg_enable_tracker;
    public static final int du_msg_invalid_end_date = R.string.du_msg_invalid_end_date;
    public static final int du_msg_sim_not_present = R.string.du_msg_sim_not_present;
    public static final int du_msg_tracker_off = R.string.du_msg_tracker_off;
    public static final int du_msg_tracker_task_in_progress = R.string.du_msg_tracker_task_in_progress;
    public static final int du_notification_daily_limit_reached = R.string.du_notification_daily_limit_reached;
    public static final int du_notification_data_plan_over = R.string.du_notification_data_plan_over;
    public static final int du_result_set_data_plan_card = R.string.du_result_set_data_plan_card;
    public static final int du_settings_scr_sub_title_state_aborted = R.string.du_settings_scr_sub_title_state_aborted;
    public static final int du_settings_scr_sub_title_state_aborted_perm_missing = R.string.du_settings_scr_sub_title_state_aborted_perm_missing;
    public static final int du_settings_scr_sub_title_state_exhausted = R.string.du_settings_scr_sub_title_state_exhausted;
    public static final int du_settings_scr_sub_title_state_good = R.string.du_settings_scr_sub_title_state_good;
    public static final int du_settings_scr_sub_title_state_low = R.string.du_settings_scr_sub_title_state_low;
    public static final int du_settings_scr_sub_title_state_ok = R.string.du_settings_scr_sub_title_state_ok;
    public static final int du_settings_scr_sub_title_state_underconsumed = R.string.du_settings_scr_sub_title_state_underconsumed;
    public static final int du_settings_scr_title = R.string.du_settings_scr_title;
    public static final int du_settings_sub_title_tracker = R.string.du_settings_sub_title_tracker;
    public static final int du_settings_title_data_plan = R.string.du_settings_title_data_plan;
    public static final int du_settings_title_summary = R.string.du_settings_title_summary;
    public static final int du_settings_title_tracker = R.string.du_settings_title_tracker;
    public static final int du_state_plan_aborted_card = R.string.du_state_plan_aborted_card;
    public static final int du_state_set_data_plan_card = R.string.du_state_set_data_plan_card;
    public static final int du_state_set_data_plan_card_zero_usage = R.string.du_state_set_data_plan_card_zero_usage;
    public static final int du_status_card_text = R.string.du_status_card_text;
    public static final int du_status_msg_aborted = R.string.du_status_msg_aborted;
    public static final int du_status_msg_data_plan_aborted_perm_missing = R.string.du_status_msg_data_plan_aborted_perm_missing;
    public static final int du_status_msg_data_plan_not_set = R.string.du_status_msg_data_plan_not_set;
    public static final int du_status_msg_exhausted = R.string.du_status_msg_exhausted;
    public static final int du_status_msg_good = R.string.du_status_msg_good;
    public static final int du_status_msg_low = R.string.du_status_msg_low;
    public static final int du_status_msg_ok = R.string.du_status_msg_ok;
    public static final int du_status_msg_under_consumed = R.string.du_status_msg_under_consumed;
    public static final int du_sub_state_set_data_plan_card = R.string.du_sub_state_set_data_plan_card;
    public static final int du_sub_text_plan_aborted_card = R.string.du_sub_text_plan_aborted_card;
    public static final int du_title_app_wise_breakup = R.string.du_title_app_wise_breakup;
    public static final int du_title_tracker_off_confirm_dlg = R.string.du_title_tracker_off_confirm_dlg;
    public static final int lbl_framework_other_apps = R.string.lbl_framework_other_apps;
    public static final int lbl_sub_menu_data_network = R.string.lbl_sub_menu_data_network;
    public static final int monthly_plan = R.string.monthly_plan;
    public static final int msg_calculating = R.string.msg_calculating;
    public static final int msg_please_wait = R.string.msg_please_wait;
    public static final int unit_gb = R.string.unit_gb;
    public static final int unit_mb = R.string.unit_mb;
    public static final int du_data_used_days_remaining = R.string.du_data_used_days_remaining;
}
