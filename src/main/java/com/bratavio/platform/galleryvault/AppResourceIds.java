/*
 * Gathers integer resource ids from R.integer under matching names so the rest of the code can
 * reach them through one class. Each field holds the resource id, not the configured number; the
 * number comes from Resources.getInteger(id) at run time, and it can differ per resource
 * configuration while the id stays the same.
 */
package com.bratavio.platform.galleryvault;

/**
 * Marked final so it cannot be subclassed; all members are static, so callers never need an
 * instance.
 */
public final class AppResourceIds {
    /**
     * Every field copies the R.integer entry of the same name, so renaming or removing an entry in
     * the resources breaks compilation here until the field is changed to match.
     */
    public static final int abc_config_activityDefaultDur = R.integer.abc_config_activityDefaultDur;
    public static final int abc_config_activityShortDur = R.integer.abc_config_activityShortDur;
    public static final int antispam = R.integer.antispam;
    public static final int antitheft = R.integer.antitheft;
    public static final int app_access = R.integer.app_access;
    public static final int backup = R.integer.backup;
    public static final int backup_monitor = R.integer.backup_monitor;
    public static final int battery = R.integer.battery;
    /**
     * Limits like this are ids as well: text.length() > blocked_message_max_length compares
     * against the id, so first read int max = res.getInteger(blocked_message_max_length) and
     * compare with max.
     */
    public static final int blocked_message_max_length = R.integer.blocked_message_max_length;
    public static final int broadcast_message = R.integer.broadcast_message;
    public static final int build_language = R.integer.build_language;
    public static final int build_pack = R.integer.build_pack;
    public static final int build_type = R.integer.build_type;
    public static final int call_block = R.integer.call_block;
    public static final int call_forward = R.integer.call_forward;
    public static final int cancel_button_image_alpha = R.integer.cancel_button_image_alpha;
    public static final int clean_cache = R.integer.clean_cache;
    public static final int continuous_trace = R.integer.continuous_trace;
    public static final int dlg_forward_lines = R.integer.dlg_forward_lines;
    public static final int document_vault = R.integer.document_vault;
    public static final int enhanced_notification = R.integer.enhanced_notification;
    public static final int expiry = R.integer.expiry;
    public static final int extension_months_promote = R.integer.extension_months_promote;
    public static final int extension_months_rate = R.integer.extension_months_rate;
    public static final int firewall = R.integer.firewall;
    public static final int floating_window = R.integer.floating_window;
    public static final int gallery_vault = R.integer.gallery_vault;
    /**
     * This field is the id of the google_play_services_version entry, not a version number itself;
     * resolve it with getInteger like the rest.
     */
    public static final int google_play_services_version = R.integer.google_play_services_version;
    public static final int int_dash_progress_circle_margin = R.integer.int_dash_progress_circle_margin;
    public static final int int_lines_at_lock_device_msg_edittext = R.integer.int_lines_at_lock_device_msg_edittext;
    public static final int international_call_block = R.integer.international_call_block;
    /**
     * The five length_ ids below follow the same rule and must be resolved with getInteger before
     * use as a length.
     */
    public static final int length_country_code = R.integer.length_country_code;
    public static final int length_email_address = R.integer.length_email_address;
    public static final int length_mobile_number = R.integer.length_mobile_number;
    public static final int length_product_key = R.integer.length_product_key;
    public static final int length_user_name = R.integer.length_user_name;
    public static final int malware_db_max_limit = R.integer.malware_db_max_limit;
    public static final int malware_upload_max_limit = R.integer.malware_upload_max_limit;
    /**
     * Keeps the entry's mixed-case name unchanged, since the field must match the R.integer name
     * exactly.
     */
    public static final int max_Block_Count = R.integer.max_Block_Count;
    public static final int move_data = R.integer.move_data;
    public static final int network_monitor = R.integer.network_monitor;
    public static final int optimization = R.integer.optimization;
    public static final int permission_manager = R.integer.permission_manager;
    public static final int personal_security = R.integer.personal_security;
    public static final int privacy_protection = R.integer.privacy_protection;
    public static final int privacyadviser = R.integer.privacyadviser;
    public static final int push = R.integer.push;
    public static final int quicksettings_notification = R.integer.quicksettings_notification;
    /**
     * The _days ids resolve to plain ints; getInteger applies no unit, so any conversion to a date
     * or duration happens in the calling code.
     */
    public static final int renewal_notification_days = R.integer.renewal_notification_days;
    public static final int renewal_warning_days = R.integer.renewal_warning_days;
    public static final int scan = R.integer.scan;
    public static final int scan_queue_capacity = R.integer.scan_queue_capacity;
    /**
     * Min and max limits come as separate ids for the secret answer and the secret code; a range
     * check needs both values read and compared, because the ids themselves carry no ordering.
     */
    public static final int secret_answer_max_length = R.integer.secret_answer_max_length;
    public static final int secret_answer_min_length = R.integer.secret_answer_min_length;
    public static final int secret_code_max_length = R.integer.secret_code_max_length;
    public static final int secret_code_min_length = R.integer.secret_code_min_length;
    public static final int secure_delete = R.integer.secure_delete;
    public static final int securityadviser = R.integer.securityadviser;
    public static final int share = R.integer.share;
    public static final int sms_wallet = R.integer.sms_wallet;
    public static final int status_bar_notification_info_maxnum = R.integer.status_bar_notification_info_maxnum;
    public static final int storage = R.integer.storage;
    public static final int stub = R.integer.stub;
    public static final int system_event_notifier = R.integer.system_event_notifier;
    public static final int trial_notification_days = R.integer.trial_notification_days;
    public static final int trial_reminder_days_multiplier = R.integer.trial_reminder_days_multiplier;
    public static final int trial_reminder_days_to_expiry = R.integer.trial_reminder_days_to_expiry;
    public static final int trial_warning_days = R.integer.trial_warning_days;
    public static final int uninstall_protection = R.integer.uninstall_protection;
    public static final int update = R.integer.update;
    public static final int value_build_language = R.integer.value_build_language;
    public static final int vault = R.integer.vault;
    public static final int vdb_warning1_days = R.integer.vdb_warning1_days;
    public static final int vdb_warning2_days = R.integer.vdb_warning2_days;
    public static final int virus_protection = R.integer.virus_protection;
    public static final int web_security = R.integer.web_security;
    public static final int widgets = R.integer.widgets;
    /**
     * Like the limits above, this id has to go through getInteger before it is compared with a
     * number; used raw, it compares against the resource id.
     */
    public static final int wrong_password_attempts = R.integer.wrong_password_attempts;
}
