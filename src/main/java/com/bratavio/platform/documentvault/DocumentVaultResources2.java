package com.bratavio.platform.documentvault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class DocumentVaultResources2 {
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int dv_analytics_doc_vault_home = R.string.dv_analytics_doc_vault_home;
    public static final int dv_analytics_doc_vault_sett = R.string.dv_analytics_doc_vault_sett;
    public static final int dv_analytics_file_added = R.string.dv_analytics_file_added;
    public static final int dv_analytics_file_browser = R.string.dv_analytics_file_browser;
    public static final int dv_analytics_file_deleted = R.string.dv_analytics_file_deleted;
    public static final int dv_analytics_file_restored = R.string.dv_analytics_file_restored;
    public static final int dv_analytics_file_shared = R.string.dv_analytics_file_shared;
    public static final int dv_desc_delete_from_vault_confirm_dlg = R.string.dv_desc_delete_from_vault_confirm_dlg;
    public static final int dv_dlg_desc_restore_partial = R.string.dv_dlg_desc_restore_partial;
    public static final int dv_dlg_desc_restore_success = R.string.dv_dlg_desc_restore_success;
    public static final int dv_dlg_title_restore_success = R.string.dv_dlg_title_restore_success;
    public static final int dv_file_limit_reached_for_free = R.string.dv_file_limit_reached_for_free;
    public static final int dv_no_entries = R.string.dv_no_entries;
    public static final int dv_screen_title_add_to_document_vault = R.string.dv_screen_title_add_to_document_vault;
    public static final int dv_screen_title_document_vault_home = R.string.dv_screen_title_document_vault_home;
    public static final int dv_screen_title_document_vault_sett = R.string.dv_screen_title_document_vault_sett;
    public static final int dv_title_delete_from_vault_confirm_dlg = R.string.dv_title_delete_from_vault_confirm_dlg;
    public static final int dv_toast_msg_add_file_to_vault_failed = R.string.dv_toast_msg_add_file_to_vault_failed;
    public static final int dv_toast_msg_add_to_vault_failed = R.string.dv_toast_msg_add_to_vault_failed;
    public static final int dv_toast_msg_delete_from_vault_failed = R.string.dv_toast_msg_delete_from_vault_failed;
    public static final int dv_toast_msg_invalid_share_path = R.string.dv_toast_msg_invalid_share_path;
    public static final int dv_toast_msg_no_write_access = R.string.dv_toast_msg_no_write_access;
    public static final int dv_toast_msg_restore_from_vault_failed = R.string.dv_toast_msg_restore_from_vault_failed;
    public static final int dv_toast_msg_share_from_vault_failed = R.string.dv_toast_msg_share_from_vault_failed;
    public static final int lbl_dv_share_via = R.string.lbl_dv_share_via;
    public static final int msg_dv_encrypted_file_missing_multiple = R.string.msg_dv_encrypted_file_missing_multiple;
    public static final int msg_dv_file_not_found = R.string.msg_dv_file_not_found;
    public static final int msg_dv_not_enough_space = R.string.msg_dv_not_enough_space;
    public static final int msg_dv_sd_card_permission_denied = R.string.msg_dv_sd_card_permission_denied;
    public static final int msg_dv_unknown_error = R.string.msg_dv_unknown_error;
    public static final int msg_please_wait = R.string.msg_please_wait;
}
