package com.bratavio.platform.rdm;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class PushControlMessages {
    public static final int app_name = R.string.app_name;
    public static final int at_dlg_otp_desc = R.string.at_dlg_otp_desc;
    public static final int at_rdm_link_title = R.string.at_rdm_link_title;
    public static final int control_msg_block = R.string.control_msg_block;
    public static final int control_msg_get_location = R.string.control_msg_get_location;
    public static final int control_msg_remote_wipe = R.string.control_msg_remote_wipe;
    public static final int control_msg_ring = R.string.control_msg_ring;
    public static final int control_msg_unblock = R.string.control_msg_unblock;
    public static final int dial = R.string.dial;
    public static final int ga_at_antitheft_rdm_activated = R.string.ga_at_antitheft_rdm_activated;
    public static final int ga_at_rdm_link = R.string.ga_at_rdm_link;
    public static final int phone_btn_ok = R.string.phone_btn_ok;
    public static final int phone_btn_push_more_info = R.string.phone_btn_push_more_info;
    public static final int phone_button_rdm_activated_card = R.string.phone_button_rdm_activated_card;
    public static final int phone_msg_push_cloud_portal_activated_success = R.string.phone_msg_push_cloud_portal_activated_success;
    public static final int phone_msg_push_gcm_registration_error = R.string.phone_msg_push_gcm_registration_error;
    public static final int phone_msg_push_gcm_registration_error_detailed_info = R.string.phone_msg_push_gcm_registration_error_detailed_info;
    public static final int pick_up = R.string.pick_up;
    public static final int rdm_info_card_title = R.string.rdm_info_card_title;
    public static final int rdm_portal_activated_action_text = R.string.rdm_portal_activated_action_text;
    public static final int record = R.string.record;
    public static final int snap = R.string.snap;
    public static final int video = R.string.video;

    private PushControlMessages() {
    }
}
