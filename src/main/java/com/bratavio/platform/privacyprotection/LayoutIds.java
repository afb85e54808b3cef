package com.bratavio.platform.privacyprotection;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutIds {
    public static final int dlg_frg_pp_add_number = R.layout.dlg_frg_pp_add_number;
    public static final int frg_pp_add_from_contacts = R.layout.frg_pp_add_from_contacts;
    public static final int frg_pp_add_from_logs = R.layout.frg_pp_add_from_logs;
    public static final int frg_pp_private_call_logs = R.layout.frg_pp_private_call_logs;
    public static final int frg_pp_private_sms_logs = R.layout.frg_pp_private_sms_logs;
    public static final int list_item_icon_double_text_checkbox = R.layout.list_item_icon_double_text_checkbox;
    public static final int list_item_icon_four_text_call_and_sms_buttons = R.layout.list_item_icon_four_text_call_and_sms_buttons;
}
