/*
 * Gathers resource identifiers as static final int constants on one final class, read by name from
 * other code without creating an instance. None of them is computed at runtime. Because each is a
 * compile-time constant, Java copies the value into every class that refers to it, so editing a
 * number here takes effect elsewhere only after those classes are recompiled. The values must stay
 * distinct, since a lookup by identifier cannot tell two equal constants apart. Nothing in this
 * class checks that an identifier still exists in the packaged resources; a stale value fails only
 * when it is looked up.
 */
package com.bratavio.platform.callblockui;

public final class CallBlockResIds {
   public static final int abc_action_bar_embed_tabs = 2131427328;
   public static final int abc_allow_stacked_button_bar = 2131427329;
   public static final int abc_config_actionMenuItemAllCaps = 2131427333;
   public static final int abc_config_closeDialogWhenTouchOutside = 2131427334;
   public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131427335;
   public static final int alertOnDeleteSms = 2131427336;
   public static final int alertOnKitkat = 2131427337;
   public static final int backup_data_calendar = 2131427340;
   public static final int backup_data_contacts = 2131427341;
   public static final int backup_data_music = 2131427342;
   public static final int backup_data_picture = 2131427343;
   public static final int backup_data_sms = 2131427344;
   public static final int backup_data_videos = 2131427345;
   public static final int blockCallsFromNonContacts = 2131427346;
   public static final int blockSeries = 2131427347;
   public static final int blockSmsFromContacts = 2131427348;
   public static final int blockSmsFromNonContacts = 2131427349;
   public static final int blockSmsFromNonNumericNum = 2131427350;
   public static final int blockSmsFromWAPAndPush = 2131427351;
   public static final int build_japanese = 2131427352;
   public static final int build_market = 2131427353;
   public static final int callRejectionEnabled = 2131427354;
   public static final int enableCallBlock = 2131427356;
   public static final int gpsToggledByMobsec = 2131427362;
   public static final int internationalCallRejectionEnabled = 2131427364;
   public static final int is_push_allowed = 2131427368;
   public static final int is_push_allowed_in_trial = 2131427369;
   public static final int is_uninstall_secure_purchased = 2131427372;
   public static final int is_uninstall_secure_trial = 2131427373;
   public static final int log_enabled = 2131427378;
   public static final int multiple_free_trial_allowed = 2131427379;
   public static final int notification = 2131427381;
   public static final int notificationsEnabled = 2131427382;
   public static final int smsScanNotification = 2131427385;
   public static final int wasGcmIdAvailableAtActivation = 2131427388;
}
