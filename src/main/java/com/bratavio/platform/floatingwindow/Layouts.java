package com.bratavio.platform.floatingwindow;

import com.bratavio.platform.R;

/**
 * Resource ids of the floatingwindow module, read through R.
 */
public final class Layouts {

    private Layouts() {
    }

    public static final int fw_list_item_apps = R.layout.fw_list_item_apps;
    public static final int fw_list_item_switches = R.layout.fw_list_item_switches;
    public static final int fw_scr_details_left = R.layout.fw_scr_details_left;
    public static final int fw_scr_details_right = R.layout.fw_scr_details_right;
}
