/*
 * Gives every boolean resource identifier in the package a same-named int constant, copied from
 * the generated R.bool class when this class is initialized. Each value is a resource id, not the
 * flag itself, so the true or false setting must still be read through Android's Resources.
 */
package com.bratavio.platform.news;

public final class BoolResources {

    /**
     * The six backup_data_* ids name one flag per data kind, from pictures through videos.
     */
    public static final int backup_data_picture = R.bool.backup_data_picture;
    public static final int backup_data_contacts = R.bool.backup_data_contacts;
    public static final int backup_data_sms = R.bool.backup_data_sms;
    public static final int backup_data_calendar = R.bool.backup_data_calendar;
    public static final int backup_data_music = R.bool.backup_data_music;
    public static final int backup_data_videos = R.bool.backup_data_videos;
    public static final int wasGcmIdAvailableAtActivation = R.bool.wasGcmIdAvailableAtActivation;
    public static final int build_japanese = R.bool.build_japanese;
    public static final int build_market = R.bool.build_market;
    public static final int is_push_allowed_in_trial = R.bool.is_push_allowed_in_trial;
    public static final int is_push_allowed = R.bool.is_push_allowed;
    public static final int is_uninstall_secure_purchased = R.bool.is_uninstall_secure_purchased;
    public static final int is_uninstall_secure_trial = R.bool.is_uninstall_secure_trial;
    public static final int log_enabled = R.bool.log_enabled;
    public static final int multiple_free_trial_allowed = R.bool.multiple_free_trial_allowed;
    public static final int gpsToggledByMobsec = R.bool.gpsToggledByMobsec;

    /**
     * The abc_-prefixed ids are the AppCompat library's own action-bar, button-bar, menu and
     * dialog flags, re-exported beside the app's.
     */
    public static final int abc_action_bar_embed_tabs = R.bool.abc_action_bar_embed_tabs;
    public static final int abc_allow_stacked_button_bar = R.bool.abc_allow_stacked_button_bar;
    public static final int abc_config_actionMenuItemAllCaps = R.bool.abc_config_actionMenuItemAllCaps;
    public static final int abc_config_closeDialogWhenTouchOutside = R.bool.abc_config_closeDialogWhenTouchOutside;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent;

    /**
     * newsVisited holds only an id; setting the flag at runtime needs storage other than
     * resources.
     */
    public static final int newsVisited = R.bool.newsVisited;

}
