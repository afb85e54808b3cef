/*
 * Holds 28 int constants named after settings such as backup categories, scan options, push and
 * trial permissions and logging. The fields are ints, not booleans, and never change, so reading
 * one always gives the same number rather than a setting's current on or off state.
 */
package com.bratavio.platform.scan;

public final class FeatureFlagIds {
    /**
     * Declared in name order, with values ascending from 2131427328 to 2131427388 and skipping
     * numbers such as 2131427330 to 2131427332 between abc_allow_stacked_button_bar and
     * abc_config_actionMenuItemAllCaps.
     */
    public static final int abc_action_bar_embed_tabs = 2131427328;
    public static final int abc_allow_stacked_button_bar = 2131427329;
    public static final int abc_config_actionMenuItemAllCaps = 2131427333;
    public static final int abc_config_closeDialogWhenTouchOutside = 2131427334;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131427335;
    public static final int appScan = 2131427338;
    public static final int backup_data_calendar = 2131427340;
    public static final int backup_data_contacts = 2131427341;
    public static final int backup_data_music = 2131427342;
    public static final int backup_data_picture = 2131427343;
    public static final int backup_data_sms = 2131427344;
    public static final int backup_data_videos = 2131427345;
    public static final int build_japanese = 2131427352;
    public static final int build_market = 2131427353;
    public static final int cloudScan = 2131427355;
    public static final int firstRun = 2131427358;
    public static final int gpsToggledByMobsec = 2131427362;
    public static final int initialScanDone = 2131427363;
    public static final int is_push_allowed = 2131427368;
    public static final int is_push_allowed_in_trial = 2131427369;
    public static final int is_uninstall_secure_purchased = 2131427372;
    public static final int is_uninstall_secure_trial = 2131427373;
    /**
     * As constant variables, these fields can serve as case labels in a switch over an int, and a
     * changed value reaches other classes only after they are recompiled.
     */
    public static final int log_enabled = 2131427378;
    public static final int multiple_free_trial_allowed = 2131427379;
    public static final int quartnDelBackupFile = 2131427384;
    public static final int virusProtection = 2131427386;
    public static final int vulnerabilityScan = 2131427387;
    public static final int wasGcmIdAvailableAtActivation = 2131427388;
}
