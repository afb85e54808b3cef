package com.bratavio.platform.antitheft;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class AntiTheftLayouts {
    public static final int dlg_frg_edit_trusted_sim = R.layout.dlg_frg_edit_trusted_sim;
    public static final int dlg_frg_enter_password = R.layout.dlg_frg_enter_password;
    public static final int dlg_frg_internet_not_available_overlay = R.layout.dlg_frg_internet_not_available_overlay;
    public static final int frg_add_alternate_contacts = R.layout.frg_add_alternate_contacts;
    public static final int frg_blocked_screen = R.layout.frg_blocked_screen;
    public static final int frg_customize_block_screen = R.layout.frg_customize_block_screen;
    public static final int frg_promotional_card = R.layout.frg_promotional_card;
    public static final int frg_trusted_sim_list = R.layout.frg_trusted_sim_list;
    public static final int list_item_double_text_close_btn = R.layout.list_item_double_text_close_btn;
    public static final int list_item_double_text_close_btn_clickable = R.layout.list_item_double_text_close_btn_clickable;
    public static final int list_item_icon_double_text = R.layout.list_item_icon_double_text;
    public static final int list_item_icon_double_text_close_btn = R.layout.list_item_icon_double_text_close_btn;
    public static final int list_item_single_text = R.layout.list_item_single_text;

    private AntiTheftLayouts() {
    }
}
