package com.bratavio.platform.license;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutResources {
    public static final int dlg_frg_premium_success = R.layout.dlg_frg_premium_success;
    public static final int dropdown_item_single_text = R.layout.dropdown_item_single_text;
    public static final int frg_act_success = R.layout.frg_act_success;
    public static final int frg_act_verify = R.layout.frg_act_verify;
    public static final int frg_agreement = R.layout.frg_agreement;
    public static final int frg_card_renew = R.layout.frg_card_renew;
    public static final int frg_expiry_premium_card = R.layout.frg_expiry_premium_card;
    public static final int frg_layout_about_product = R.layout.frg_layout_about_product;
    public static final int frg_layout_get_free_extension = R.layout.frg_layout_get_free_extension;
    public static final int frg_layout_user_details = R.layout.frg_layout_user_details;
    public static final int frg_premium_pk = R.layout.frg_premium_pk;
    public static final int frg_product_key = R.layout.frg_product_key;
    public static final int frg_purchase_with_details = R.layout.frg_purchase_with_details;
    public static final int frg_reg_common = R.layout.frg_reg_common;
    public static final int frg_reg_ins_capture_invoice = R.layout.frg_reg_ins_capture_invoice;
    public static final int frg_reg_ins_device = R.layout.frg_reg_ins_device;
    public static final int frg_reg_ins_other = R.layout.frg_reg_ins_other;
    public static final int frg_reg_permission = R.layout.frg_reg_permission;
    public static final int frg_renewal_key = R.layout.frg_renewal_key;
    public static final int frg_restore_premium = R.layout.frg_restore_premium;
    public static final int license_main = R.layout.license_main;
    public static final int list_item_icon_double_text_close_btn = R.layout.list_item_icon_double_text_close_btn;
    public static final int phone_frg_act_renewal_buttons = R.layout.phone_frg_act_renewal_buttons;
    public static final int phone_frg_premium_options = R.layout.phone_frg_premium_options;
    public static final int spinner_item = R.layout.spinner_item;
    public static final int splash_screen = R.layout.splash_screen;
    public static final int walkthrough_base_layout = R.layout.walkthrough_base_layout;
}
