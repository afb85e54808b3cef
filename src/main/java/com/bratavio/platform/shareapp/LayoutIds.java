package com.bratavio.platform.shareapp;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class LayoutIds {

    private LayoutIds() {
    }

    public static final int dlg_frg_share_app = R.layout.dlg_frg_share_app;
    public static final int frg_share_app_nfc = R.layout.frg_share_app_nfc;
    public static final int list_item_small_icon_single_text = R.layout.list_item_small_icon_single_text;
}
