/*
 * Holds public int constants with no behaviour. Most are constant variables fixed at their
 * declaration, while the three key_ws names are blank finals assigned in the static initializer.
 * Only the first kind can be used as switch labels or copied into other classes at compile time.
 */
package com.bratavio.platform.websecurity;

public final class RequestCodecSix {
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
    public static final int is_push_allowed = 2131427368;
    public static final int is_push_allowed_in_trial = 2131427369;
    public static final int is_uninstall_secure_purchased = 2131427372;
    public static final int is_uninstall_secure_trial = 2131427373;
    /**
     * Blank final, like the two after it; reading any of them from another class runs this class's
     * static initializer first, so the value seen is the assigned one except during circular
     * initialization, where it is still 0.
     */
    public static final int key_ws_bp_protection_is_enabled;
    public static final int key_ws_is_enabled;
    public static final int key_ws_set_default;
    public static final int log_enabled = 2131427378;
    public static final int multiple_free_trial_allowed = 2131427379;
    public static final int wasGcmIdAvailableAtActivation = 2131427388;

    static {
        // Assigns the three blank finals exactly once, in their declaration order; omitting one
        // would fail definite assignment at compile time.
        key_ws_bp_protection_is_enabled = 2131427375;
        key_ws_is_enabled = 2131427376;
        key_ws_set_default = 2131427377;
    }
}
