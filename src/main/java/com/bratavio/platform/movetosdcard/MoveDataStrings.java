package com.bratavio.platform.movetosdcard;

import com.bratavio.platform.R;

/**
 * Resource ids of the movetosdcard module, read through R.
 */
public final class MoveDataStrings {

    private MoveDataStrings() {
    }

    public static final int btn_move_to_internal_storage = R.string.btn_move_to_internal_storage;
    public static final int btn_move_to_sd_card = R.string.btn_move_to_sd_card;
    public static final int ga_move_apps_card = R.string.ga_move_apps_card;
    public static final int ga_move_data_promo = R.string.ga_move_data_promo;
    public static final int ga_move_photos_card = R.string.ga_move_photos_card;
    public static final int lbl_downloads = R.string.lbl_downloads;
    public static final int lbl_images = R.string.lbl_images;
    public static final int lbl_miscellaneous = R.string.lbl_miscellaneous;
    public static final int lbl_music = R.string.lbl_music;
    public static final int lbl_videos = R.string.lbl_videos;
    public static final int move_data_promo_action_pending = R.string.move_data_promo_action_pending;
    public static final int msg_apps_moved = R.string.msg_apps_moved;
    public static final int msg_card_moved_success = R.string.msg_card_moved_success;
    public static final int msg_external_storage_left = R.string.msg_external_storage_left;
    public static final int msg_failed_to_move_data = R.string.msg_failed_to_move_data;
    public static final int msg_internal_storage_left = R.string.msg_internal_storage_left;
    public static final int msg_moved_success = R.string.msg_moved_success;
    public static final int msg_moving = R.string.msg_moving;
    public static final int msg_no_photos_found = R.string.msg_no_photos_found;
    public static final int msg_no_photos_moved = R.string.msg_no_photos_moved;
    public static final int msg_photos_move_success = R.string.msg_photos_move_success;
    public static final int msg_storage_status_left = R.string.msg_storage_status_left;
    public static final int no_apps_found = R.string.no_apps_found;
    public static final int phone_ga_move_data_to_external = R.string.phone_ga_move_data_to_external;
    public static final int phone_ga_move_data_to_external_cancel = R.string.phone_ga_move_data_to_external_cancel;
    public static final int phone_ga_move_data_to_internal = R.string.phone_ga_move_data_to_internal;
    public static final int phone_ga_move_data_to_internal_cancel = R.string.phone_ga_move_data_to_internal_cancel;
    public static final int phone_ga_moving_from_external_to_internal = R.string.phone_ga_moving_from_external_to_internal;
    public static final int phone_ga_moving_from_internal_to_external = R.string.phone_ga_moving_from_internal_to_external;
    public static final int title_internal_storage = R.string.title_internal_storage;
    public static final int title_move_data = R.string.title_move_data;
    public static final int title_storage = R.string.title_storage;
}
