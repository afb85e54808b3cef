package com.bratavio.platform.callblockui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int card_frg_block_number = R.layout.card_frg_block_number;
    public static final int card_frg_delete_spam_msg = R.layout.card_frg_delete_spam_msg;
    public static final int dlg_desc_text = R.layout.dlg_desc_text;
    public static final int dlg_frg_add_number = R.layout.dlg_frg_add_number;
    public static final int dlg_frg_cb_add_series = R.layout.dlg_frg_cb_add_series;
    public static final int dlg_frg_cb_global_add_number = R.layout.dlg_frg_cb_global_add_number;
    public static final int dlg_frg_dual_sim_selection = R.layout.dlg_frg_dual_sim_selection;
    public static final int dlg_frg_international_cb_global = R.layout.dlg_frg_international_cb_global;
    public static final int dlg_frg_layout_add_keyword = R.layout.dlg_frg_layout_add_keyword;
    public static final int dlg_remove_blocked_number = R.layout.dlg_remove_blocked_number;
    public static final int frg_cb_blocknumber_details = R.layout.frg_cb_blocknumber_details;
    public static final int frg_cb_callblocklist = R.layout.frg_cb_callblocklist;
    public static final int frg_cb_custom_call_block = R.layout.frg_cb_custom_call_block;
    public static final int frg_cb_layout_block_keyword = R.layout.frg_cb_layout_block_keyword;
    public static final int frg_cb_layout_contact_list = R.layout.frg_cb_layout_contact_list;
    public static final int frg_cb_trai = R.layout.frg_cb_trai;
    public static final int frg_trai_categories = R.layout.frg_trai_categories;
    public static final int list_item_icon_double_text = R.layout.list_item_icon_double_text;
    public static final int list_item_icon_double_text_double_checkbox = R.layout.list_item_icon_double_text_double_checkbox;
    public static final int list_item_icon_triple_text = R.layout.list_item_icon_triple_text;
    public static final int list_item_icon_triple_text_close_btn = R.layout.list_item_icon_triple_text_close_btn;
    public static final int list_item_single_text_checkbox = R.layout.list_item_single_text_checkbox;
    public static final int list_item_single_text_close_btn = R.layout.list_item_single_text_close_btn;
    public static final int scr_fragment_activity = R.layout.scr_fragment_activity;
}
