/*
 * Maps each listed name to a fixed int value. Every field except is_push_allowed is a compile-time
 * constant, so compilers copy its value into referencing classes, and a changed value needs those
 * classes recompiled.
 */
package com.bratavio.platform.antitheft;

public final class BoolRes {
    public static final int abc_action_bar_embed_tabs = 2131427328;
    public static final int abc_allow_stacked_button_bar = 2131427329;
    public static final int abc_config_actionMenuItemAllCaps = 2131427333;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131427334;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131427335;
    public static final int backup_data_calendar = 2131427340;
    public static final int backup_data_contacts = 2131427341;
    public static final int backup_data_music = 2131427342;
    public static final int backup_data_picture = 2131427343;
    public static final int backup_data_sms = 2131427344;
    public static final int backup_data_videos = 2131427345;
    public static final int build_japanese = 2131427352;
    public static final int build_market = 2131427353;
    public static final int gpsToggledByMobsec = 2131427362;
    /**
     * Declared without an initializer and set in the static block, so it is not a constant
     * expression. It is read at run time, its first use triggers class initialization, and it
     * cannot serve as a switch case label.
     */
    public static final int is_push_allowed;
    public static final int is_push_allowed_in_trial = 2131427369;
    public static final int is_uninstall_secure_purchased = 2131427372;
    public static final int is_uninstall_secure_trial = 2131427373;
    public static final int log_enabled = 2131427378;
    public static final int multiple_free_trial_allowed = 2131427379;
    public static final int wasGcmIdAvailableAtActivation = 2131427388;

    static {
        is_push_allowed = 2131427368;
    }
}
