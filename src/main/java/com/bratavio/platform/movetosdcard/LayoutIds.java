package com.bratavio.platform.movetosdcard;

import com.bratavio.platform.R;

/**
 * Resource ids of the movetosdcard module, read through R.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int frg_move_apps_to_sd_card = R.layout.frg_move_apps_to_sd_card;
    public static final int frg_move_data = R.layout.frg_move_data;
    public static final int frg_move_photos_to_sdcard_card = R.layout.frg_move_photos_to_sdcard_card;
    public static final int layout_app_select = R.layout.layout_app_select;
}
