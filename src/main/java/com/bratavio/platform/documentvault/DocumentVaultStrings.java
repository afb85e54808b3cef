package com.bratavio.platform.documentvault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class DocumentVaultStrings {
    public static final int analytics_vault_file_added_using_share_option = R.string.analytics_vault_file_added_using_share_option;
    public static final int app_name = R.string.app_name;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int dv_file_limit_reached_for_free = R.string.dv_file_limit_reached_for_free;
    public static final int dv_screen_title_add_to_document_vault = R.string.dv_screen_title_add_to_document_vault;
    public static final int dv_toast_msg_expiry_warning = R.string.dv_toast_msg_expiry_warning;
    public static final int dv_toast_msg_file_size_too_large = R.string.dv_toast_msg_file_size_too_large;
    public static final int lbl_dv_move_media_confirmation = R.string.lbl_dv_move_media_confirmation;
    public static final int msg_dv_piracy_warning = R.string.msg_dv_piracy_warning;
    public static final int msg_notification_not_activated = R.string.msg_notification_not_activated;
    public static final int toast_msg_dv_invalid_selection = R.string.toast_msg_dv_invalid_selection;
}
