package com.bratavio.platform.securedelete;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class WipeMessages {
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int dlg_confirm_delete_subtext = R.string.dlg_confirm_delete_subtext;
    public static final int msg_sd_remote_already_in_progress = R.string.msg_sd_remote_already_in_progress;
    public static final int msg_sd_remote_data_wipe = R.string.msg_sd_remote_data_wipe;
    public static final int msg_sd_remote_data_wipe_failed = R.string.msg_sd_remote_data_wipe_failed;
    public static final int msg_sd_remote_data_wipe_partial = R.string.msg_sd_remote_data_wipe_partial;
    public static final int msg_sd_remote_no_data_selected_for_wipe = R.string.msg_sd_remote_no_data_selected_for_wipe;
    public static final int msg_sd_remote_nothing_to_wipe = R.string.msg_sd_remote_nothing_to_wipe;
    public static final int msg_sd_remote_sdcard_not_detected = R.string.msg_sd_remote_sdcard_not_detected;
    public static final int msg_sd_report_no_data_selected_for_wipe = R.string.msg_sd_report_no_data_selected_for_wipe;
    public static final int msg_sd_report_nothing_to_wipe = R.string.msg_sd_report_nothing_to_wipe;
    public static final int msg_sd_report_reason_control_msg_received = R.string.msg_sd_report_reason_control_msg_received;
    public static final int msg_sd_report_remote_data_wipe = R.string.msg_sd_report_remote_data_wipe;
    public static final int msg_sd_report_remote_data_wipe_failed = R.string.msg_sd_report_remote_data_wipe_failed;
    public static final int msg_sd_report_remote_data_wipe_partial = R.string.msg_sd_report_remote_data_wipe_partial;
    public static final int msg_wipe_in_progress = R.string.msg_wipe_in_progress;
    public static final int phone_ga_secure_delete_screen = R.string.phone_ga_secure_delete_screen;
    public static final int phone_ga_secure_delete_started = R.string.phone_ga_secure_delete_started;
    public static final int phone_lbl_secdel_calendar = R.string.phone_lbl_secdel_calendar;
    public static final int phone_lbl_secdel_contacts = R.string.phone_lbl_secdel_contacts;
    public static final int phone_lbl_secdel_error_sms_delete = R.string.phone_lbl_secdel_error_sms_delete;
    public static final int phone_lbl_secdel_messages = R.string.phone_lbl_secdel_messages;
    public static final int phone_lbl_secdel_sdcard = R.string.phone_lbl_secdel_sdcard;
    public static final int phone_lbl_secdel_sim_data = R.string.phone_lbl_secdel_sim_data;
    public static final int phone_msg_no_data_to_delete = R.string.phone_msg_no_data_to_delete;
    public static final int phone_msg_sd_restart_warning = R.string.phone_msg_sd_restart_warning;
    public static final int phone_msg_secdel_airplanemode = R.string.phone_msg_secdel_airplanemode;
    public static final int phone_msg_secdel_cancel_error = R.string.phone_msg_secdel_cancel_error;
    public static final int phone_msg_secdel_deleteerror = R.string.phone_msg_secdel_deleteerror;
    public static final int phone_msg_secdel_deletesuccess = R.string.phone_msg_secdel_deletesuccess;
    public static final int phone_msg_secdel_reboot_required = R.string.phone_msg_secdel_reboot_required;
    public static final int phone_msg_secdel_sdcard_delete_kitkat = R.string.phone_msg_secdel_sdcard_delete_kitkat;
    public static final int phone_title_secdel = R.string.phone_title_secdel;
    public static final int phone_title_secdel_deleting = R.string.phone_title_secdel_deleting;

    private WipeMessages() {
    }
}
