package com.bratavio.platform;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class AnalyticsStrings {
    public static final int ACTIVITY_LOG_SETTINGS_FILENAME = R.string.ACTIVITY_LOG_SETTINGS_FILENAME;
    public static final int ANTISPAM_SETTINGS_FILENAME = R.string.ANTISPAM_SETTINGS_FILENAME;
    public static final int ANTITHEFT_SETTINGS_FILENAME = R.string.ANTITHEFT_SETTINGS_FILENAME;
    public static final int ANTITHEFT_SETTINGS_FILENAME2 = R.string.ANTITHEFT_SETTINGS_FILENAME2;
    public static final int AUTOFEATURE_SETTINGS_FILENAME = R.string.AUTOFEATURE_SETTINGS_FILENAME;
    public static final int BLACKLIST_SETTINGS_FILENAME = R.string.BLACKLIST_SETTINGS_FILENAME;
    public static final int BLOCKED_SERIES_SETTINGS_FILENAME = R.string.BLOCKED_SERIES_SETTINGS_FILENAME;
    public static final int BLOCKKEYWORDLIST_SETTINGS_FILENAME = R.string.BLOCKKEYWORDLIST_SETTINGS_FILENAME;
    public static final int CALL_BLOACKER_SETTINGS_FILENAME = R.string.CALL_BLOACKER_SETTINGS_FILENAME;
    public static final int EXCLUDED_WEBSITES_SETTINGS_FILENAME = R.string.EXCLUDED_WEBSITES_SETTINGS_FILENAME;
    public static final int FIREWALL_SETTINGS_FILENAME = R.string.FIREWALL_SETTINGS_FILENAME;
    public static final int MAIN_SETTINGS_FILENAME = R.string.MAIN_SETTINGS_FILENAME;
    public static final int PRIVACY_PROTECTION_SETTINGS_FILENAME = R.string.PRIVACY_PROTECTION_SETTINGS_FILENAME;
    public static final int PRIVATE_CONTACT_LIST_SETTINGS_FILENAME = R.string.PRIVATE_CONTACT_LIST_SETTINGS_FILENAME;
    public static final int PUSH_SETTINGS_FILENAME = R.string.PUSH_SETTINGS_FILENAME;
    public static final int RESTRICTED_WEBSITES_SETTINGS_FILENAME = R.string.RESTRICTED_WEBSITES_SETTINGS_FILENAME;
    public static final int SECURITY_ADVISER_SETTINGS_FILENAME = R.string.SECURITY_ADVISER_SETTINGS_FILENAME;
    public static final int SMS_WALLET_SETTINGS_FILENAME = R.string.SMS_WALLET_SETTINGS_FILENAME;
    public static final int TRUSTED_SIMS_SETTINGS_FILENAME = R.string.TRUSTED_SIMS_SETTINGS_FILENAME;
    public static final int WEBSECURITY_SETTINGS_FILENAME = R.string.WEBSECURITY_SETTINGS_FILENAME;
    public static final int WHITELIST_SETTINGS_FILENAME = R.string.WHITELIST_SETTINGS_FILENAME;
    public static final int app_name = R.string.app_name;
    public static final int appsflyer_dev_key = R.string.appsflyer_dev_key;
    public static final int base_deep_link = R.string.base_deep_link;
    public static final int component_pre_launcher = R.string.component_pre_launcher;
    public static final int component_pre_launcher2 = R.string.component_pre_launcher2;
    public static final int disclaimer_content = R.string.disclaimer_content;
    public static final int disclaimer_design = R.string.disclaimer_design;
    public static final int disclaimer_text = R.string.disclaimer_text;
    public static final int ga_job_schedule_failed = R.string.ga_job_schedule_failed;
    public static final int msg_network_unavailable = R.string.msg_network_unavailable;
    public static final int msg_notification_expired = R.string.msg_notification_expired;
    public static final int msg_notification_expiry_reminder1 = R.string.msg_notification_expiry_reminder1;
    public static final int msg_notification_expiry_reminder2 = R.string.msg_notification_expiry_reminder2;
    public static final int msg_notification_not_activated = R.string.msg_notification_not_activated;
    public static final int msg_notification_not_purchased = R.string.msg_notification_not_purchased;
    public static final int msg_notification_pirated = R.string.msg_notification_pirated;
    public static final int msg_notification_sms_blocked = R.string.msg_notification_sms_blocked;
    public static final int msg_notification_trial_expiry_reminder = R.string.msg_notification_trial_expiry_reminder;
    public static final int msg_notification_trial_expiry_today = R.string.msg_notification_trial_expiry_today;
    public static final int msg_notification_trial_reminder = R.string.msg_notification_trial_reminder;
    public static final int msg_wifi_unavailable = R.string.msg_wifi_unavailable;
    public static final int phone_msg_lic_registration_email_empty = R.string.phone_msg_lic_registration_email_empty;
    public static final int phone_msg_lic_registration_email_invalid = R.string.phone_msg_lic_registration_email_invalid;
    public static final int phone_msg_lic_registration_name_empty = R.string.phone_msg_lic_registration_name_empty;
    public static final int phone_msg_lic_registration_name_invalid = R.string.phone_msg_lic_registration_name_invalid;
    public static final int phone_msg_lic_registration_number_empty = R.string.phone_msg_lic_registration_number_empty;
    public static final int phone_msg_lic_registration_number_invalid = R.string.phone_msg_lic_registration_number_invalid;
    public static final int phone_msg_lic_registration_number_max_length = R.string.phone_msg_lic_registration_number_max_length;
    public static final int phone_msg_lic_registration_recipient_empty = R.string.phone_msg_lic_registration_recipient_empty;
    public static final int phone_msg_lic_registration_recipient_invalid = R.string.phone_msg_lic_registration_recipient_invalid;
    public static final int phone_msg_reg_invalid_cnf_pwd = R.string.phone_msg_reg_invalid_cnf_pwd;
    public static final int phone_msg_reg_invalid_pwd = R.string.phone_msg_reg_invalid_pwd;
    public static final int phone_msg_updt_network_mobile_wifi_desc = R.string.phone_msg_updt_network_mobile_wifi_desc;
    public static final int phone_msg_updt_network_none_desc = R.string.phone_msg_updt_network_none_desc;
    public static final int product_key_length = R.string.product_key_length;
    public static final int product_key_parts = R.string.product_key_parts;
    public static final int product_key_separator = R.string.product_key_separator;
    public static final int unknown_number = R.string.unknown_number;
}
