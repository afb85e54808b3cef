package com.bratavio.platform.galleryvault;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class Strings {
    public static final int analytics_vault_full_screen = R.string.analytics_vault_full_screen;
    public static final int analytics_vault_media_deleted_from_preview = R.string.analytics_vault_media_deleted_from_preview;
    public static final int analytics_vault_media_restored_from_preview = R.string.analytics_vault_media_restored_from_preview;
    public static final int analytics_vault_media_shared_from_preview = R.string.analytics_vault_media_shared_from_preview;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int lbl_gv_delete_media = R.string.lbl_gv_delete_media;
    public static final int lbl_gv_delete_media_confirmation = R.string.lbl_gv_delete_media_confirmation;
    public static final int lbl_share_via = R.string.lbl_share_via;
    public static final int msg_gv_encrypted_file_missing = R.string.msg_gv_encrypted_file_missing;
    public static final int msg_gv_file_too_large_to_share = R.string.msg_gv_file_too_large_to_share;
    public static final int msg_please_wait = R.string.msg_please_wait;
}
