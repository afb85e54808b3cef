package com.bratavio.platform.privacyadvisor;

import com.bratavio.platform.R;

/**
 * Resource ids of the privacyadvisor module, read through R.
 */
public final class AnalyticsRanges {

    private AnalyticsRanges() {
    }

    public static final int analytics_privacy_advisor_accounts = R.string.analytics_privacy_advisor_accounts;
    public static final int analytics_privacy_advisor_app_details_list = R.string.analytics_privacy_advisor_app_details_list;
    public static final int analytics_privacy_advisor_app_uninstall = R.string.analytics_privacy_advisor_app_uninstall;
    public static final int analytics_privacy_advisor_calls_n_sms = R.string.analytics_privacy_advisor_calls_n_sms;
    public static final int analytics_privacy_advisor_card = R.string.analytics_privacy_advisor_card;
    public static final int analytics_privacy_advisor_details = R.string.analytics_privacy_advisor_details;
    public static final int analytics_privacy_advisor_device_admin = R.string.analytics_privacy_advisor_device_admin;
    public static final int analytics_privacy_advisor_enable_card = R.string.analytics_privacy_advisor_enable_card;
    public static final int analytics_privacy_advisor_enabled = R.string.analytics_privacy_advisor_enabled;
    public static final int analytics_privacy_advisor_identityinfo = R.string.analytics_privacy_advisor_identityinfo;
    public static final int analytics_privacy_advisor_location = R.string.analytics_privacy_advisor_location;
    public static final int analytics_privacy_advisor_networks = R.string.analytics_privacy_advisor_networks;
    public static final int analytics_privacy_advisor_other_permissions = R.string.analytics_privacy_advisor_other_permissions;
    public static final int analytics_privacy_advisor_personal_data = R.string.analytics_privacy_advisor_personal_data;
    public static final int analytics_privacy_advisor_pictures = R.string.analytics_privacy_advisor_pictures;
    public static final int analytics_privacy_advisor_risk_card = R.string.analytics_privacy_advisor_risk_card;
    public static final int analytics_privacy_advisor_trust = R.string.analytics_privacy_advisor_trust;
    public static final int analytics_privacy_advisor_trusted_apps = R.string.analytics_privacy_advisor_trusted_apps;
    public static final int analytics_privacy_advisor_untrust = R.string.analytics_privacy_advisor_untrust;
    public static final int btn_pa_cancel = R.string.btn_pa_cancel;
    public static final int btn_pa_card_feature_enable = R.string.btn_pa_card_feature_enable;
    public static final int btn_pa_yes = R.string.btn_pa_yes;
    public static final int btn_trust = R.string.btn_trust;
    public static final int btn_untrust = R.string.btn_untrust;
    public static final int lbl_cnt_apps_using_permission = R.string.lbl_cnt_apps_using_permission;
    public static final int lbl_high_risk_app = R.string.lbl_high_risk_app;
    public static final int lbl_low_risk_app = R.string.lbl_low_risk_app;
    public static final int lbl_medium_risk_app = R.string.lbl_medium_risk_app;
    public static final int lbl_no_apps_using_permission = R.string.lbl_no_apps_using_permission;
    public static final int lbl_one_app_using_permission = R.string.lbl_one_app_using_permission;
    public static final int lbl_pa_accounts = R.string.lbl_pa_accounts;
    public static final int lbl_pa_app_accounts = R.string.lbl_pa_app_accounts;
    public static final int lbl_pa_app_calls_n_sms = R.string.lbl_pa_app_calls_n_sms;
    public static final int lbl_pa_app_device_admin = R.string.lbl_pa_app_device_admin;
    public static final int lbl_pa_app_identityinfo = R.string.lbl_pa_app_identityinfo;
    public static final int lbl_pa_app_location = R.string.lbl_pa_app_location;
    public static final int lbl_pa_app_networks = R.string.lbl_pa_app_networks;
    public static final int lbl_pa_app_personal_data = R.string.lbl_pa_app_personal_data;
    public static final int lbl_pa_app_pictures = R.string.lbl_pa_app_pictures;
    public static final int lbl_pa_calls_n_sms = R.string.lbl_pa_calls_n_sms;
    public static final int lbl_pa_confirm_trust = R.string.lbl_pa_confirm_trust;
    public static final int lbl_pa_confirm_untrust = R.string.lbl_pa_confirm_untrust;
    public static final int lbl_pa_device_admin = R.string.lbl_pa_device_admin;
    public static final int lbl_pa_highrisk = R.string.lbl_pa_highrisk;
    public static final int lbl_pa_identityinfo = R.string.lbl_pa_identityinfo;
    public static final int lbl_pa_location = R.string.lbl_pa_location;
    public static final int lbl_pa_lowrisk = R.string.lbl_pa_lowrisk;
    public static final int lbl_pa_mediumrisk = R.string.lbl_pa_mediumrisk;
    public static final int lbl_pa_menu_no_risk = R.string.lbl_pa_menu_no_risk;
    public static final int lbl_pa_menu_not_configured = R.string.lbl_pa_menu_not_configured;
    public static final int lbl_pa_menu_risk_apps = R.string.lbl_pa_menu_risk_apps;
    public static final int lbl_pa_more_permissions = R.string.lbl_pa_more_permissions;
    public static final int lbl_pa_networks = R.string.lbl_pa_networks;
    public static final int lbl_pa_personal_data = R.string.lbl_pa_personal_data;
    public static final int lbl_pa_pictures = R.string.lbl_pa_pictures;
    public static final int lbl_pa_risk_app_count = R.string.lbl_pa_risk_app_count;
    public static final int lbl_pa_trusted = R.string.lbl_pa_trusted;
    public static final int lbl_pa_trusted_apps = R.string.lbl_pa_trusted_apps;
    public static final int lbl_privacy_advisor_heading = R.string.lbl_privacy_advisor_heading;
    public static final int msg_no_trusted_apps = R.string.msg_no_trusted_apps;
    public static final int msg_pa_app_details_desc = R.string.msg_pa_app_details_desc;
    public static final int msg_pa_app_not_found = R.string.msg_pa_app_not_found;
    public static final int msg_pa_app_trusted = R.string.msg_pa_app_trusted;
    public static final int msg_pa_app_untrusted = R.string.msg_pa_app_untrusted;
    public static final int msg_pa_audit_complete = R.string.msg_pa_audit_complete;
    public static final int msg_pa_card_enable_info = R.string.msg_pa_card_enable_info;
    public static final int msg_pa_confirm_trust = R.string.msg_pa_confirm_trust;
    public static final int msg_pa_confirm_untrust = R.string.msg_pa_confirm_untrust;
    public static final int msg_pa_empty_permission_list = R.string.msg_pa_empty_permission_list;
    public static final int msg_pa_no_permissions = R.string.msg_pa_no_permissions;
    public static final int msg_pa_privacy_adviser_disabled = R.string.msg_pa_privacy_adviser_disabled;
    public static final int title_pa_accounts = R.string.title_pa_accounts;
    public static final int title_pa_calls_n_sms = R.string.title_pa_calls_n_sms;
    public static final int title_pa_device_admin = R.string.title_pa_device_admin;
    public static final int title_pa_identityinfo = R.string.title_pa_identityinfo;
    public static final int title_pa_location = R.string.title_pa_location;
    public static final int title_pa_networks = R.string.title_pa_networks;
    public static final int title_pa_other_permissions = R.string.title_pa_other_permissions;
    public static final int title_pa_personal_data = R.string.title_pa_personal_data;
    public static final int title_pa_pictures = R.string.title_pa_pictures;
    public static final int title_pa_trusted_apps = R.string.title_pa_trusted_apps;
}
