package com.bratavio.platform.shareapp;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int ic_bluetooth_share_off = R.drawable.ic_bluetooth_share_off;
    public static final int ic_bluetooth_share_on = R.drawable.ic_bluetooth_share_on;
    public static final int ic_nfc_share_off = R.drawable.ic_nfc_share_off;
    public static final int ic_nfc_share_on = R.drawable.ic_nfc_share_on;
    public static final int ic_other_share_off = R.drawable.ic_other_share_off;
    public static final int ic_other_share_on = R.drawable.ic_other_share_on;
    public static final int ic_wifi_share_off = R.drawable.ic_wifi_share_off;
    public static final int ic_wifi_share_on = R.drawable.ic_wifi_share_on;
}
