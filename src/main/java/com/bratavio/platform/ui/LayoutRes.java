package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int contact_list_item_single_text_checkbox = R.layout.contact_list_item_single_text_checkbox;
    public static final int dlg_base = R.layout.dlg_base;
    public static final int dlg_desc_text = R.layout.dlg_desc_text;
    public static final int dlg_overlay = R.layout.dlg_overlay;
    public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
    public static final int fonetastic_custom_toast = R.layout.fonetastic_custom_toast;
    public static final int fonetastic_toast = R.layout.fonetastic_toast;
    public static final int dropdown_item_single_text_temp = R.layout.dropdown_item_single_text_temp;
    public static final int frg_base_webview = R.layout.frg_base_webview;
    public static final int frg_contact_list = R.layout.frg_contact_list;
    public static final int frg_dashboard_status = R.layout.frg_dashboard_status;
    public static final int frg_informational_card = R.layout.frg_informational_card;
    public static final int frg_promotional_card = R.layout.frg_promotional_card;
    public static final int frg_settings = R.layout.frg_settings;
    public static final int list_header_double_text = R.layout.list_header_double_text;
    public static final int list_header_single_text = R.layout.list_header_single_text;
    public static final int list_item_ad = R.layout.list_item_ad;
    public static final int list_item_checkbox_icon_double_text = R.layout.list_item_checkbox_icon_double_text;
    public static final int list_item_double_text = R.layout.list_item_double_text;
    public static final int list_item_double_text_checkbox = R.layout.list_item_double_text_checkbox;
    public static final int list_item_double_text_right_arrow = R.layout.list_item_double_text_right_arrow;
    public static final int list_item_double_text_spinner = R.layout.list_item_double_text_spinner;
    public static final int list_item_double_text_switch = R.layout.list_item_double_text_switch;
    public static final int list_item_double_text_switch_right_arrow = R.layout.list_item_double_text_switch_right_arrow;
    public static final int list_item_single_text = R.layout.list_item_single_text;
    public static final int list_item_single_text_checkbox = R.layout.list_item_single_text_checkbox;
    public static final int list_item_single_text_right_arrow = R.layout.list_item_single_text_right_arrow;
    public static final int list_item_single_text_spinner = R.layout.list_item_single_text_spinner;
    public static final int list_item_single_text_switch = R.layout.list_item_single_text_switch;
    public static final int list_item_single_text_switch_right_arrow = R.layout.list_item_single_text_switch_right_arrow;
    public static final int menu_item_ad = R.layout.menu_item_ad;
    public static final int menu_item_card = R.layout.menu_item_card;
    public static final int menu_item_header = R.layout.menu_item_header;
    public static final int phone_dlg_single_picker = R.layout.phone_dlg_single_picker;
    public static final int scr_dashboard = R.layout.scr_dashboard;
    public static final int spinner_item = R.layout.spinner_item;
}
