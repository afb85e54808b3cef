package com.bratavio.platform.storage;

import com.bratavio.platform.R;

/**
 * Resource ids of the storage module, read through R.
 */
public final class StringRes {

    private StringRes() {
    }

    public static final int clean_cache_permission_not_granted = R.string.clean_cache_permission_not_granted;
    public static final int ga_storage_settings = R.string.ga_storage_settings;
    public static final int ga_storage_summary = R.string.ga_storage_summary;
    public static final int msg_delete_personal_in_progress = R.string.msg_delete_personal_in_progress;
    public static final int msg_move_data_external_in_progress = R.string.msg_move_data_external_in_progress;
    public static final int msg_move_data_internal_in_progress = R.string.msg_move_data_internal_in_progress;
    public static final int msg_sdcard_not_present = R.string.msg_sdcard_not_present;
    public static final int msg_warn_wipe_in_progress = R.string.msg_warn_wipe_in_progress;
    public static final int phone_msg_svc_license_expired = R.string.phone_msg_svc_license_expired;
    public static final int state_good = R.string.state_good;
    public static final int state_low = R.string.state_low;
    public static final int state_ok = R.string.state_ok;
    public static final int storage_auto_clean = R.string.storage_auto_clean;
    public static final int storage_auto_clean_description = R.string.storage_auto_clean_description;
    public static final int storage_backup_subtitle = R.string.storage_backup_subtitle;
    public static final int storage_backup_to_cloud = R.string.storage_backup_to_cloud;
    public static final int storage_clear_history = R.string.storage_clear_history;
    public static final int storage_clear_history_descr = R.string.storage_clear_history_descr;
    public static final int storage_delete_from_phone = R.string.storage_delete_from_phone;
    public static final int storage_move_external_to_internal = R.string.storage_move_external_to_internal;
    public static final int storage_move_external_to_internal_descr = R.string.storage_move_external_to_internal_descr;
    public static final int storage_move_internal_to_external = R.string.storage_move_internal_to_external;
    public static final int storage_move_internal_to_external_descr = R.string.storage_move_internal_to_external_descr;
    public static final int storage_msg_percent_available = R.string.storage_msg_percent_available;
    public static final int storage_msg_percent_free = R.string.storage_msg_percent_free;
    public static final int storage_summary = R.string.storage_summary;
    public static final int storage_title_internal_and_external = R.string.storage_title_internal_and_external;
    public static final int storage_title_internal_only = R.string.storage_title_internal_only;
    public static final int title_pie_available = R.string.title_pie_available;
    public static final int title_pie_used = R.string.title_pie_used;
    public static final int title_storage = R.string.title_storage;
}
