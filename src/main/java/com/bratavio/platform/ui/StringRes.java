package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class StringRes {
    public static final int ad_submenu_list_bottom = R.string.ad_submenu_list_bottom;
    public static final int ad_submenu_list_top = R.string.ad_submenu_list_top;
    public static final int app_invite_base_img_link = R.string.app_invite_base_img_link;
    public static final int app_invite_host = R.string.app_invite_host;
    public static final int app_invite_scheme = R.string.app_invite_scheme;
    public static final int app_name = R.string.app_name;
    public static final int base_deep_link = R.string.base_deep_link;
    public static final int btn_got_it = R.string.btn_got_it;
    public static final int btn_share = R.string.btn_share;
    public static final int lbl_shrare_tip_subject = R.string.lbl_shrare_tip_subject;
    public static final int link_upgraded_app_for_accessibility = R.string.link_upgraded_app_for_accessibility;
    public static final int msg_install_app = R.string.msg_install_app;
    public static final int msg_no_card_on_reload = R.string.msg_no_card_on_reload;
    public static final int msg_phone_critical = R.string.msg_phone_critical;
    public static final int msg_phone_fantastic = R.string.msg_phone_fantastic;
    public static final int msg_promote_message_default = R.string.msg_promote_message_default;
    public static final int msg_share_template = R.string.msg_share_template;
    public static final int msg_status_critical = R.string.msg_status_critical;
    public static final int msg_status_fonetastic = R.string.msg_status_fonetastic;
    public static final int no_app_to_perform_action = R.string.no_app_to_perform_action;
    public static final int phone_select_date = R.string.phone_select_date;
    public static final int premium_dialog_btn_cancel = R.string.premium_dialog_btn_cancel;
    public static final int premium_dialog_btn_go_premium = R.string.premium_dialog_btn_go_premium;
    public static final int premium_dialog_description = R.string.premium_dialog_description;
    public static final int premium_title = R.string.premium_title;
    public static final int search_contact_hint = R.string.search_contact_hint;
    public static final int title_contact_list = R.string.title_contact_list;
    public static final int title_optimize = R.string.title_optimize;
    public static final int title_privacy = R.string.title_privacy;
    public static final int title_secure = R.string.title_secure;
    public static final int title_share_tip = R.string.title_share_tip;
    public static final int toast_msg_contact_max_limit_reached = R.string.toast_msg_contact_max_limit_reached;
    public static final int toast_msg_invalid_url = R.string.toast_msg_invalid_url;
}
