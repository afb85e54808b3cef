package com.bratavio.platform.privacyprotection;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int frg_pp_private_contact_list = R.layout.frg_pp_private_contact_list;
    public static final int frg_pp_private_sms_logs_list_item_left = R.layout.frg_pp_private_sms_logs_list_item_left;
    public static final int frg_pp_private_sms_logs_list_item_right = R.layout.frg_pp_private_sms_logs_list_item_right;
}
