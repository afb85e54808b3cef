/*
 * Maps names to int values held as static fields of one final class, with no methods and no
 * mutable state. Every field but wrong_password_attempts gets a literal in its declaration, which
 * makes it a compile-time constant that javac copies into each class reading it. Changing one of
 * those values therefore only reaches other classes once they are recompiled. Values rise strictly
 * in declaration order from 2131689472 to 2131689590, so no two fields share a number.
 */
package com.bratavio.platform.vault;

/**
 * No constructor is declared, so the compiler supplies a public no-argument one; an instance
 * carries nothing, since every member is static.
 */
public final class IntegerResources {
    public static final int abc_config_activityDefaultDur = 2131689472;
    public static final int abc_config_activityShortDur = 2131689473;
    public static final int antispam = 2131689474;
    public static final int antitheft = 2131689475;
    public static final int app_access = 2131689476;
    public static final int backup = 2131689477;
    public static final int backup_monitor = 2131689478;
    public static final int battery = 2131689479;
    public static final int blocked_message_max_length = 2131689480;
    public static final int broadcast_message = 2131689481;
    public static final int build_language = 2131689482;
    public static final int build_pack = 2131689483;
    public static final int build_type = 2131689486;
    public static final int call_block = 2131689487;
    public static final int call_forward = 2131689488;
    public static final int cancel_button_image_alpha = 2131689489;
    public static final int clean_cache = 2131689490;
    public static final int continuous_trace = 2131689491;
    public static final int dlg_forward_lines = 2131689493;
    public static final int document_vault = 2131689494;
    public static final int enhanced_notification = 2131689495;
    public static final int expiry = 2131689496;
    public static final int extension_months_promote = 2131689497;
    public static final int extension_months_rate = 2131689498;
    public static final int firewall = 2131689499;
    public static final int floating_window = 2131689500;
    public static final int gallery_vault = 2131689502;
    public static final int google_play_services_version = 2131689503;
    public static final int int_dash_progress_circle_margin = 2131689516;
    public static final int int_lines_at_lock_device_msg_edittext = 2131689517;
    public static final int international_call_block = 2131689518;
    /**
     * The five length_ fields hold the consecutive numbers 2131689525 to 2131689529 from the same
     * ascending run as every other field, not small counts, so none can serve directly as a
     * character limit.
     */
    public static final int length_country_code = 2131689525;
    public static final int length_email_address = 2131689526;
    public static final int length_mobile_number = 2131689527;
    public static final int length_product_key = 2131689528;
    public static final int length_user_name = 2131689529;
    public static final int malware_db_max_limit = 2131689530;
    public static final int malware_upload_max_limit = 2131689531;
    public static final int max_Block_Count = 2131689532;
    public static final int move_data = 2131689534;
    public static final int network_monitor = 2131689535;
    public static final int optimization = 2131689538;
    public static final int permission_manager = 2131689540;
    public static final int personal_security = 2131689541;
    public static final int privacy_protection = 2131689542;
    public static final int privacyadviser = 2131689543;
    public static final int push = 2131689544;
    public static final int quicksettings_notification = 2131689546;
    public static final int renewal_notification_days = 2131689547;
    public static final int renewal_warning_days = 2131689548;
    public static final int scan = 2131689549;
    public static final int scan_queue_capacity = 2131689551;
    /**
     * The pairs run max then min: secret_answer_max_length is 2131689552 and
     * secret_answer_min_length 2131689553, so the min field holds the larger number and comparing
     * the two values says nothing about which bound is tighter.
     */
    public static final int secret_answer_max_length = 2131689552;
    public static final int secret_answer_min_length = 2131689553;
    public static final int secret_code_max_length = 2131689554;
    public static final int secret_code_min_length = 2131689555;
    public static final int secure_delete = 2131689556;
    public static final int securityadviser = 2131689557;
    public static final int share = 2131689561;
    public static final int sms_wallet = 2131689563;
    public static final int status_bar_notification_info_maxnum = 2131689564;
    public static final int storage = 2131689565;
    public static final int stub = 2131689569;
    public static final int system_event_notifier = 2131689574;
    public static final int trial_notification_days = 2131689575;
    public static final int trial_reminder_days_multiplier = 2131689576;
    public static final int trial_reminder_days_to_expiry = 2131689577;
    public static final int trial_warning_days = 2131689578;
    public static final int uninstall_protection = 2131689579;
    public static final int update = 2131689580;
    public static final int value_build_language = 2131689582;
    public static final int vault = 2131689583;
    public static final int vdb_warning1_days = 2131689584;
    public static final int vdb_warning2_days = 2131689585;
    public static final int virus_protection = 2131689587;
    public static final int web_security = 2131689588;
    public static final int widgets = 2131689589;
    /**
     * Declared without an initializer, so it is a blank final that must be assigned exactly once
     * in the static block; it is not a constant variable, so unlike every other field here it
     * cannot appear as a switch case label.
     */
    public static final int wrong_password_attempts;

    static {
        // Runs once during class initialization, before any read of wrong_password_attempts
        // returns; 2131689590 continues the ascending run, one above widgets.
        wrong_password_attempts = 2131689590;
    }
}
