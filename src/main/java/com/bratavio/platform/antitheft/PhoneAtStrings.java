package com.bratavio.platform.antitheft;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class PhoneAtStrings {
    public static final int at_btn_exit_demo = R.string.at_btn_exit_demo;
    public static final int build_version = R.string.build_version;
    public static final int ga_block_screen_contact_call = R.string.ga_block_screen_contact_call;
    public static final int ga_block_screen_emergency_dialer = R.string.ga_block_screen_emergency_dialer;
    public static final int ga_fp_error = R.string.ga_fp_error;
    public static final int ga_fp_fail = R.string.ga_fp_fail;
    public static final int ga_fp_help = R.string.ga_fp_help;
    public static final int ga_fp_sucess = R.string.ga_fp_sucess;
    public static final int phone_at_device_blocked_reason_title = R.string.phone_at_device_blocked_reason_title;
    public static final int phone_lbl_blocked_screen_sos_entry = R.string.phone_lbl_blocked_screen_sos_entry;
    public static final int phone_lbl_no_action_demo = R.string.phone_lbl_no_action_demo;
    public static final int phone_lbl_push_otp_rdm = R.string.phone_lbl_push_otp_rdm;
    public static final int phone_lbl_settings_anti_theft_lock_screen_secs = R.string.phone_lbl_settings_anti_theft_lock_screen_secs;
    public static final int phone_msg_settings_at_phone_unblocked = R.string.phone_msg_settings_at_phone_unblocked;
    public static final int phone_settings_at_hint_message = R.string.phone_settings_at_hint_message;

    private PhoneAtStrings() {
    }
}
