package com.bratavio.platform.vault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class VaultStrings {
    public static final int analytics_secure_camera_shortcut_clicked = R.string.analytics_secure_camera_shortcut_clicked;
    public static final int analytics_vault_create_secure_camera_shortcut = R.string.analytics_vault_create_secure_camera_shortcut;
    public static final int analytics_vault_create_vault_shortcut = R.string.analytics_vault_create_vault_shortcut;
    public static final int analytics_vault_enabled = R.string.analytics_vault_enabled;
    public static final int analytics_vault_intruder_captured = R.string.analytics_vault_intruder_captured;
    public static final int analytics_vault_intruder_gallery_visited = R.string.analytics_vault_intruder_gallery_visited;
    public static final int analytics_vault_restore_private_data_screen = R.string.analytics_vault_restore_private_data_screen;
    public static final int analytics_vault_shortcut_clicked = R.string.analytics_vault_shortcut_clicked;
    public static final int app_name = R.string.app_name;
    public static final int btn_ok = R.string.btn_ok;
    public static final int error_vault_front_camera_not_available = R.string.error_vault_front_camera_not_available;
    public static final int error_vault_no_storage_available = R.string.error_vault_no_storage_available;
    public static final int lbl_secure_camera = R.string.lbl_secure_camera;
    public static final int lbl_secure_camera_sub_text = R.string.lbl_secure_camera_sub_text;
    public static final int lbl_vault_add_images_videos_to_vault = R.string.lbl_vault_add_images_videos_to_vault;
    public static final int lbl_vault_contact_vault_description = R.string.lbl_vault_contact_vault_description;
    public static final int lbl_vault_contact_vault_description_above_kitkat = R.string.lbl_vault_contact_vault_description_above_kitkat;
    public static final int lbl_vault_contact_vault_title = R.string.lbl_vault_contact_vault_title;
    public static final int lbl_vault_create_vault_shortcut = R.string.lbl_vault_create_vault_shortcut;
    public static final int lbl_vault_document_vault_description = R.string.lbl_vault_document_vault_description;
    public static final int lbl_vault_document_vault_title = R.string.lbl_vault_document_vault_title;
    public static final int lbl_vault_gallery_vault_description = R.string.lbl_vault_gallery_vault_description;
    public static final int lbl_vault_gallery_vault_title = R.string.lbl_vault_gallery_vault_title;
    public static final int lbl_vault_heading = R.string.lbl_vault_heading;
    public static final int lbl_vault_info_restore_before_uninstallation = R.string.lbl_vault_info_restore_before_uninstallation;
    public static final int lbl_vault_intruder_card_subtext = R.string.lbl_vault_intruder_card_subtext;
    public static final int lbl_vault_intruder_notification_description = R.string.lbl_vault_intruder_notification_description;
    public static final int lbl_vault_promotional_card_subtext = R.string.lbl_vault_promotional_card_subtext;
    public static final int lbl_vault_secure_camera = R.string.lbl_vault_secure_camera;
    public static final int lbl_vault_start_now = R.string.lbl_vault_start_now;
    public static final int lbl_vault_sub_menu_status = R.string.lbl_vault_sub_menu_status;
    public static final int lbl_vault_sub_menu_status_configured = R.string.lbl_vault_sub_menu_status_configured;
    public static final int lbl_vault_title = R.string.lbl_vault_title;
    public static final int lbl_vault_title_capital = R.string.lbl_vault_title_capital;
    public static final int lbl_vault_upgrade_in_progress = R.string.lbl_vault_upgrade_in_progress;
    public static final int lbl_vault_view_intruder_images = R.string.lbl_vault_view_intruder_images;
    public static final int msg_calculating = R.string.msg_calculating;
    public static final int msg_please_wait = R.string.msg_please_wait;
    public static final int msg_vault_camera_shortcut_created = R.string.msg_vault_camera_shortcut_created;
    public static final int msg_vault_shortcut_created = R.string.msg_vault_shortcut_created;
    public static final int notification_title_intruder_found = R.string.notification_title_intruder_found;
    public static final int vault_intruder_card = R.string.vault_intruder_card;
    public static final int vault_promotional_card = R.string.vault_promotional_card;
    public static final int vault_summary = R.string.vault_summary;
}
