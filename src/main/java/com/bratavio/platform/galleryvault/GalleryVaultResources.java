package com.bratavio.platform.galleryvault;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class GalleryVaultResources {
    public static final int analytics_buckets = R.string.analytics_buckets;
    public static final int analytics_system_gallery = R.string.analytics_system_gallery;
    public static final int analytics_vault_galley = R.string.analytics_vault_galley;
    public static final int analytics_vault_media_added = R.string.analytics_vault_media_added;
    public static final int analytics_vault_media_added_using_share_option = R.string.analytics_vault_media_added_using_share_option;
    public static final int analytics_vault_media_deleted = R.string.analytics_vault_media_deleted;
    public static final int analytics_vault_media_restored = R.string.analytics_vault_media_restored;
    public static final int analytics_vault_media_shared = R.string.analytics_vault_media_shared;
    public static final int app_name = R.string.app_name;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_ok = R.string.btn_ok;
    public static final int gv_no_entries = R.string.gv_no_entries;
    public static final int lbl_gv_add_to_gallery_vault = R.string.lbl_gv_add_to_gallery_vault;
    public static final int lbl_gv_delete_media = R.string.lbl_gv_delete_media;
    public static final int lbl_gv_delete_media_confirmation = R.string.lbl_gv_delete_media_confirmation;
    public static final int lbl_gv_gallery_vault = R.string.lbl_gv_gallery_vault;
    public static final int lbl_gv_move_media_confirmation = R.string.lbl_gv_move_media_confirmation;
    public static final int lbl_gv_no_app_found_to_play_video = R.string.lbl_gv_no_app_found_to_play_video;
    public static final int lbl_share_via = R.string.lbl_share_via;
    public static final int msg_gv_encrypted_file_missing = R.string.msg_gv_encrypted_file_missing;
    public static final int msg_gv_encrypted_file_missing_multiple = R.string.msg_gv_encrypted_file_missing_multiple;
    public static final int msg_gv_expiry_warning = R.string.msg_gv_expiry_warning;
    public static final int msg_gv_file_too_large_to_share = R.string.msg_gv_file_too_large_to_share;
    public static final int msg_gv_media_limit_reached_for_free = R.string.msg_gv_media_limit_reached_for_free;
    public static final int msg_gv_moved_to_gallery = R.string.msg_gv_moved_to_gallery;
    public static final int msg_gv_moved_to_gallery_failed = R.string.msg_gv_moved_to_gallery_failed;
    public static final int msg_gv_not_enough_space = R.string.msg_gv_not_enough_space;
    public static final int msg_gv_partially_moved_to_gallery = R.string.msg_gv_partially_moved_to_gallery;
    public static final int msg_gv_piracy_warning = R.string.msg_gv_piracy_warning;
    public static final int msg_gv_sc_duplicate_photo = R.string.msg_gv_sc_duplicate_photo;
    public static final int msg_gv_sc_expiry_warning = R.string.msg_gv_sc_expiry_warning;
    public static final int msg_gv_sc_media_limit_reached_for_free = R.string.msg_gv_sc_media_limit_reached_for_free;
    public static final int msg_gv_sc_no_system_camera = R.string.msg_gv_sc_no_system_camera;
    public static final int msg_gv_share_image_sd_card_failed = R.string.msg_gv_share_image_sd_card_failed;
    public static final int msg_gv_unknown_error = R.string.msg_gv_unknown_error;
    public static final int msg_notification_not_activated = R.string.msg_notification_not_activated;
    public static final int msg_please_wait = R.string.msg_please_wait;
    public static final int msg_sd_card_permission_not_granted = R.string.msg_sd_card_permission_not_granted;
    public static final int msg_secure_camera_timeout = R.string.msg_secure_camera_timeout;
    public static final int toast_msg_gv_invalid_selection = R.string.toast_msg_gv_invalid_selection;
}
