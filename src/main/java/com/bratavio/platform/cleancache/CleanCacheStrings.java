package com.bratavio.platform.cleancache;

import com.bratavio.platform.R;

/**
 * Resource ids of the cleancache module, read through R.
 */
public final class CleanCacheStrings {

    private CleanCacheStrings() {
    }

    public static final int activity_title_clean = R.string.activity_title_clean;
    public static final int auton_clean_card_msg = R.string.auton_clean_card_msg;
    public static final int auton_clean_card_msg_after_click = R.string.auton_clean_card_msg_after_click;
    public static final int btn_set_auto_clean = R.string.btn_set_auto_clean;
    public static final int cache_cleaned_success_msg = R.string.cache_cleaned_success_msg;
    public static final int cache_cleaning_interrupted = R.string.cache_cleaning_interrupted;
    public static final int clean_cache_card_msg = R.string.clean_cache_card_msg;
    public static final int done = R.string.done;
    public static final int empty_cache_notification = R.string.empty_cache_notification;
    public static final int ga_auto_clean_cache_card = R.string.ga_auto_clean_cache_card;
    public static final int ga_clean_cache_card = R.string.ga_clean_cache_card;
    public static final int ga_clean_cache_from_card = R.string.ga_clean_cache_from_card;
    public static final int ga_clean_cache_from_settings = R.string.ga_clean_cache_from_settings;
    public static final int ga_clean_cache_interrupted_from_card = R.string.ga_clean_cache_interrupted_from_card;
    public static final int ga_clean_cache_interrupted_from_settings = R.string.ga_clean_cache_interrupted_from_settings;
    public static final int ga_clean_cache_settings = R.string.ga_clean_cache_settings;
    public static final int msg_cc_action_taken = R.string.msg_cc_action_taken;
    public static final int msg_cc_for_storage_setting = R.string.msg_cc_for_storage_setting;
    public static final int status_for_cleaning = R.string.status_for_cleaning;
    public static final int storage_left = R.string.storage_left;
    public static final int cc_notification_title = R.string.cc_notification_title;
    public static final int cc_notification_text = R.string.cc_notification_text;
    public static final int cc_auto_clean_notification_text = R.string.cc_auto_clean_notification_text;
    public static final int cc_cleaned_notification_text = R.string.cc_cleaned_notification_text;
}
