/*
 * Holds integer identifiers for boolean configuration entries. All values share the high half
 * `0x7f0b` and differ only in the low half. Most fields are inline constants, while two are blank
 * finals set in the static initializer.
 */
package com.bratavio.platform;

/**
 * Suppresses unused warnings for identifiers that no code in this class reads.
 */
@SuppressWarnings("unused")
public final class ConfigIds {
    public static final int abc_action_bar_embed_tabs = 0x7f0b0000;
    public static final int abc_allow_stacked_button_bar = 0x7f0b0001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f0b0005;
    public static final int abc_config_closeDialogWhenTouchOutside = 0x7f0b0006;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f0b0007;
    public static final int backup_data_calendar = 0x7f0b000c;
    public static final int backup_data_contacts = 0x7f0b000d;
    public static final int backup_data_music = 0x7f0b000e;
    public static final int backup_data_picture = 0x7f0b000f;
    public static final int backup_data_sms = 0x7f0b0010;
    public static final int backup_data_videos = 0x7f0b0011;
    public static final int build_japanese = 0x7f0b0018;
    public static final int build_market = 0x7f0b0019;
    /**
     * This field is a blank final assigned in the static block, so it is not a compile-time
     * constant. Reads are therefore not inlined into other classes, and the first read triggers
     * class initialization.
     */
    public static final int gpsToggledByMobsec;
    public static final int is_push_allowed = 0x7f0b0028;
    public static final int is_push_allowed_in_trial = 0x7f0b0029;
    public static final int is_uninstall_secure_purchased = 0x7f0b002c;
    public static final int is_uninstall_secure_trial = 0x7f0b002d;
    public static final int log_enabled = 0x7f0b0032;
    public static final int multiple_free_trial_allowed = 0x7f0b0033;
    public static final int wasGcmIdAvailableAtActivation;

    static {
        gpsToggledByMobsec = 0x7f0b0022;
        wasGcmIdAvailableAtActivation = 0x7f0b003c;
    }
}
