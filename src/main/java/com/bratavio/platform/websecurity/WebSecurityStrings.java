package com.bratavio.platform.websecurity;

import com.bratavio.platform.R;

/**
 * String resources of the web-security screens, cards and analytics labels; each constant holds the id of
 * the like-named R.string entry.
 */
public final class WebSecurityStrings {
    public static final int analytics_block_websites = R.string.analytics_block_websites;
    public static final int analytics_block_websites_block_category = R.string.analytics_block_websites_block_category;
    public static final int analytics_block_websites_bp = R.string.analytics_block_websites_bp;
    public static final int analytics_block_websites_browsing_protection_card = R.string.analytics_block_websites_browsing_protection_card;
    public static final int analytics_block_websites_card = R.string.analytics_block_websites_card;
    public static final int analytics_block_websites_category = R.string.analytics_block_websites_category;
    public static final int analytics_block_websites_disabled = R.string.analytics_block_websites_disabled;
    public static final int analytics_block_websites_enabled = R.string.analytics_block_websites_enabled;
    public static final int analytics_block_websites_excluded_websites_list = R.string.analytics_block_websites_excluded_websites_list;
    public static final int analytics_block_websites_parental_control_card = R.string.analytics_block_websites_parental_control_card;
    public static final int analytics_block_websites_reset_cache = R.string.analytics_block_websites_reset_cache;
    public static final int analytics_block_websites_restore_default = R.string.analytics_block_websites_restore_default;
    public static final int analytics_block_websites_summary = R.string.analytics_block_websites_summary;
    public static final int analytics_block_websites_url_added = R.string.analytics_block_websites_url_added;
    public static final int analytics_block_websites_url_removed = R.string.analytics_block_websites_url_removed;
    public static final int btn_add = R.string.btn_add;
    public static final int btn_cancel = R.string.btn_cancel;
    public static final int btn_remove = R.string.btn_remove;
    public static final int error_pc_category_loading_failed = R.string.error_pc_category_loading_failed;
    public static final int lbl_bp_card_action_text = R.string.lbl_bp_card_action_text;
    public static final int lbl_bp_card_result_action_text = R.string.lbl_bp_card_result_action_text;
    public static final int lbl_bp_card_title_text = R.string.lbl_bp_card_title_text;
    public static final int lbl_pc_add_url_title = R.string.lbl_pc_add_url_title;
    public static final int lbl_pc_block_categories_description = R.string.lbl_pc_block_categories_description;
    public static final int lbl_pc_block_websites_description = R.string.lbl_pc_block_websites_description;
    public static final int lbl_pc_block_websites_heading = R.string.lbl_pc_block_websites_heading;
    public static final int lbl_pc_block_websites_title = R.string.lbl_pc_block_websites_title;
    public static final int lbl_pc_card_action_text = R.string.lbl_pc_card_action_text;
    public static final int lbl_pc_card_button_text = R.string.lbl_pc_card_button_text;
    public static final int lbl_pc_card_result_action_text = R.string.lbl_pc_card_result_action_text;
    public static final int lbl_pc_excluded_websites_title = R.string.lbl_pc_excluded_websites_title;
    public static final int lbl_pc_no_websites_listed = R.string.lbl_pc_no_websites_listed;
    public static final int lbl_pc_remove_url_from_excluded_list = R.string.lbl_pc_remove_url_from_excluded_list;
    public static final int lbl_pc_reset_cache = R.string.lbl_pc_reset_cache;
    public static final int lbl_pc_reset_cache_failed = R.string.lbl_pc_reset_cache_failed;
    public static final int lbl_pc_reset_cache_successful = R.string.lbl_pc_reset_cache_successful;
    public static final int lbl_pc_websec_init_failed = R.string.lbl_pc_websec_init_failed;
    public static final int msg_failure_adding_url_to_excluded_websites = R.string.msg_failure_adding_url_to_excluded_websites;
    public static final int msg_notify_enable_setting_text = R.string.msg_notify_enable_setting_text;
    public static final int msg_notify_permission_text = R.string.msg_notify_permission_text;
    public static final int msg_notify_permission_title = R.string.msg_notify_permission_title;
    public static final int msg_pc_url_removed = R.string.msg_pc_url_removed;
    public static final int msg_url_exists_in_excluded_websites = R.string.msg_url_exists_in_excluded_websites;
    public static final int msg_url_limit_reached = R.string.msg_url_limit_reached;
    public static final int url_qh_block_page_link = R.string.url_qh_block_page_link;
}
