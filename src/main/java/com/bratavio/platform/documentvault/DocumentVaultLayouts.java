package com.bratavio.platform.documentvault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry, for use with LayoutInflater.
 */
public final class DocumentVaultLayouts {
    public static final int dv_list_item_file = R.layout.dv_list_item_file;
    public static final int frg_layout_dv_settings = R.layout.frg_layout_dv_settings;
    public static final int frg_qh_file_browser = R.layout.frg_qh_file_browser;
}
