package com.bratavio.platform.websecurity;

import com.bratavio.platform.R;

/**
 * Layouts of the web-security screens; each constant holds the id of the like-named R.layout entry.
 */
public final class WebSecurityLayouts {
    public static final int dlg_frg_pc_add_url = R.layout.dlg_frg_pc_add_url;
    public static final int frg_pc_block_categories = R.layout.frg_pc_block_categories;
    public static final int frg_pc_excluded_websites = R.layout.frg_pc_excluded_websites;
    public static final int list_item_single_text_checkbox = R.layout.list_item_single_text_checkbox;
    public static final int list_item_single_text_close_btn = R.layout.list_item_single_text_close_btn;
}
