/*
 * Holds integer resource ids for boolean resources; AppAccessPrefs passes the aa_ ids to
 * getResources().getBoolean to get default values for its settings. The three aa_ fields are blank
 * finals assigned in the static block, so Java does not treat them as constant variables: callers
 * read them at runtime. The fields with initializers are compile-time constants that get copied
 * into callers.
 */
package com.bratavio.platform.appaccess;

public final class AppAccessResourceIds {

    /**
     * Default source for the intruder-capture, add-to-lock-list dialog and scramble-keyboard
     * preferences in AppAccessPrefs, both on reset and during migration.
     */
    public static final int aa_capture_intruder_enable;
    public static final int aa_show_add_to_lock_list_dialog;
    public static final int aa_show_scramble_keyboard;


    /**
     * Constant values like this are inlined into the code that uses them, so changing one means
     * recompiling that code.
     */
    public static final int build_market = 2131427353;
    public static final int build_japanese = 2131427352;

    public static final int is_uninstall_secure_purchased = 2131427372;
    public static final int is_uninstall_secure_trial = 2131427373;
    public static final int is_push_allowed = 2131427368;
    public static final int is_push_allowed_in_trial = 2131427369;
    public static final int wasGcmIdAvailableAtActivation = 2131427388;
    public static final int gpsToggledByMobsec = 2131427362;

    // Trial counting
    public static final int multiple_free_trial_allowed = 2131427379;

    // Logging

    public static final int log_enabled = 2131427378;
    // Modules
    public static final int backup_data_music = 2131427342;
    public static final int backup_data_videos = 2131427345;
    public static final int backup_data_picture = 2131427343;
    public static final int backup_data_calendar = 2131427340;
    public static final int backup_data_contacts = 2131427341;
    public static final int backup_data_sms = 2131427344;
    public static final int abc_allow_stacked_button_bar = 2131427329;
    public static final int abc_action_bar_embed_tabs = 2131427328;
    public static final int abc_config_actionMenuItemAllCaps = 2131427333;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131427334;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131427335;

    static {
        aa_capture_intruder_enable = 2131427330;
        aa_show_add_to_lock_list_dialog = 2131427331;
        aa_show_scramble_keyboard = 2131427332;
    }

}
