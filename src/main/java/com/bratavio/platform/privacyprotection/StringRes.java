package com.bratavio.platform.privacyprotection;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class StringRes {
    public static final int add_from_contacts = R.string.add_from_contacts;
    public static final int add_from_logs = R.string.add_from_logs;
    public static final int analytics_vault_call_this_number = R.string.analytics_vault_call_this_number;
    public static final int analytics_vault_clear_call_logs = R.string.analytics_vault_clear_call_logs;
    public static final int analytics_vault_clear_conversation = R.string.analytics_vault_clear_conversation;
    public static final int analytics_vault_contact_added_from_contacts = R.string.analytics_vault_contact_added_from_contacts;
    public static final int analytics_vault_contact_added_from_logs = R.string.analytics_vault_contact_added_from_logs;
    public static final int analytics_vault_contact_added_manually = R.string.analytics_vault_contact_added_manually;
    public static final int analytics_vault_contact_deleted = R.string.analytics_vault_contact_deleted;
    public static final int analytics_vault_contact_restored = R.string.analytics_vault_contact_restored;
    public static final int analytics_vault_copy_sms = R.string.analytics_vault_copy_sms;
    public static final int analytics_vault_delete_sms = R.string.analytics_vault_delete_sms;
    public static final int analytics_vault_forward_sms = R.string.analytics_vault_forward_sms;
    public static final int analytics_vault_send_sms = R.string.analytics_vault_send_sms;
    public static final int btn_add = R.string.btn_add;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int btn_pp_send = R.string.btn_pp_send;
    public static final int error_pp_no_call_logs_to_delete = R.string.error_pp_no_call_logs_to_delete;
    public static final int error_pp_no_conversations_to_delete = R.string.error_pp_no_conversations_to_delete;
    public static final int error_pp_private_contact_max_limit_reached = R.string.error_pp_private_contact_max_limit_reached;
    public static final int lbl_Notification_title = R.string.lbl_Notification_title;
    public static final int lbl_add_number = R.string.lbl_add_number;
    public static final int lbl_deleting_data_of = R.string.lbl_deleting_data_of;
    public static final int lbl_pp_add_contact_to_vault = R.string.lbl_pp_add_contact_to_vault;
    public static final int lbl_pp_add_from_contact = R.string.lbl_pp_add_from_contact;
    public static final int lbl_pp_add_from_logs = R.string.lbl_pp_add_from_logs;
    public static final int lbl_pp_add_number = R.string.lbl_pp_add_number;
    public static final int lbl_pp_adding_data_of_selected_contact = R.string.lbl_pp_adding_data_of_selected_contact;
    public static final int lbl_pp_call_logs_title = R.string.lbl_pp_call_logs_title;
    public static final int lbl_pp_call_type_incoming = R.string.lbl_pp_call_type_incoming;
    public static final int lbl_pp_call_type_missed = R.string.lbl_pp_call_type_missed;
    public static final int lbl_pp_call_type_outgoing = R.string.lbl_pp_call_type_outgoing;
    public static final int lbl_pp_clear_call_logs = R.string.lbl_pp_clear_call_logs;
    public static final int lbl_pp_clear_conversation = R.string.lbl_pp_clear_conversation;
    public static final int lbl_pp_contact_vault_title = R.string.lbl_pp_contact_vault_title;
    public static final int lbl_pp_delete_dialog_title = R.string.lbl_pp_delete_dialog_title;
    public static final int lbl_pp_delete_vault_contact_warning = R.string.lbl_pp_delete_vault_contact_warning;
    public static final int lbl_pp_message_copied = R.string.lbl_pp_message_copied;
    public static final int lbl_pp_please_wait = R.string.lbl_pp_please_wait;
    public static final int lbl_pp_restore_dialog_title = R.string.lbl_pp_restore_dialog_title;
    public static final int lbl_pp_restore_vault_contact_warning = R.string.lbl_pp_restore_vault_contact_warning;
    public static final int lbl_pp_sms_logs_title = R.string.lbl_pp_sms_logs_title;
    public static final int lbl_pp_unknown = R.string.lbl_pp_unknown;
    public static final int lbl_restoring_data_of = R.string.lbl_restoring_data_of;
    public static final int msg_no_network_found = R.string.msg_no_network_found;
    public static final int msg_notification_private_sms = R.string.msg_notification_private_sms;
    public static final int msg_notification_private_sms_max_limit_reached_description = R.string.msg_notification_private_sms_max_limit_reached_description;
    public static final int msg_notification_private_sms_max_limit_reached_title = R.string.msg_notification_private_sms_max_limit_reached_title;
    public static final int phone_lbl_dnd_invalid_number = R.string.phone_lbl_dnd_invalid_number;
    public static final int phone_lbl_dnd_present_in_blacklist = R.string.phone_lbl_dnd_present_in_blacklist;
    public static final int phone_lbl_dnd_present_in_pp_list = R.string.phone_lbl_dnd_present_in_pp_list;
    public static final int phone_msg_dnd_number_long = R.string.phone_msg_dnd_number_long;
    public static final int phone_msg_dnd_number_short = R.string.phone_msg_dnd_number_short;
    public static final int phone_msg_notif_dnd_private_sms_description = R.string.phone_msg_notif_dnd_private_sms_description;
    public static final int private_call_logs = R.string.private_call_logs;
    public static final int private_contact_list = R.string.private_contact_list;
    public static final int private_sms_logs = R.string.private_sms_logs;
    public static final int search_contact_hint = R.string.search_contact_hint;
}
