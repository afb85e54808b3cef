package com.bratavio.platform.settings;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutIds {
    public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
    public static final int frg_layout_change_password = R.layout.frg_layout_change_password;
    public static final int frg_layout_enter_password = R.layout.frg_layout_enter_password;
    public static final int frg_layout_forgot_pin = R.layout.frg_layout_forgot_pin;
    public static final int frg_layout_set_notifications = R.layout.frg_layout_set_notifications;
    public static final int frg_settings = R.layout.frg_settings;
    public static final int gs_list_item_double_text_arrow = R.layout.gs_list_item_double_text_arrow;
    public static final int gs_list_item_double_text_button = R.layout.gs_list_item_double_text_button;
    public static final int gs_list_item_google_auth = R.layout.gs_list_item_google_auth;
    public static final int gs_list_item_single_text_arrow = R.layout.gs_list_item_single_text_arrow;
    public static final int list_item_double_text_coloured = R.layout.list_item_double_text_coloured;
    public static final int list_item_four_text_button = R.layout.list_item_four_text_button;
    public static final int list_item_single_checkbox_text = R.layout.list_item_single_checkbox_text;
    public static final int list_item_string_button = R.layout.list_item_string_button;
    public static final int spinner_item = R.layout.spinner_item;
}
