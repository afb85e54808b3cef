package com.bratavio.platform.scan;

import com.bratavio.platform.R;

/**
 * String resources of the antivirus cards and threat lists; each constant holds the id of the like-named R.string entry.
 */
public final class ScanStrings {
    public static final int analytics_av_first_scan_card = R.string.analytics_av_first_scan_card;
    public static final int analytics_av_first_scan_card_threat_ignored = R.string.analytics_av_first_scan_card_threat_ignored;
    public static final int analytics_av_first_scan_card_threat_uninstalled = R.string.analytics_av_first_scan_card_threat_uninstalled;
    public static final int analytics_av_first_scan_card_threat_white_listed = R.string.analytics_av_first_scan_card_threat_white_listed;
    public static final int analytics_av_quarantined_threat_deleted = R.string.analytics_av_quarantined_threat_deleted;
    public static final int analytics_av_quarantined_threat_resolved = R.string.analytics_av_quarantined_threat_resolved;
    public static final int analytics_av_resolved_threat_cleared = R.string.analytics_av_resolved_threat_cleared;
    public static final int analytics_av_supported_cup_type = R.string.analytics_av_supported_cup_type;
    public static final int analytics_av_threat_list_quarantined = R.string.analytics_av_threat_list_quarantined;
    public static final int analytics_av_threat_list_resolved = R.string.analytics_av_threat_list_resolved;
    public static final int analytics_av_threat_list_unresolved = R.string.analytics_av_threat_list_unresolved;
    public static final int analytics_av_unresolved_threat_uninstalled = R.string.analytics_av_unresolved_threat_uninstalled;
    public static final int analytics_av_unresolved_threat_white_listed = R.string.analytics_av_unresolved_threat_white_listed;
    public static final int btn_av_cancel = R.string.btn_av_cancel;
    public static final int btn_av_delete = R.string.btn_av_delete;
    public static final int btn_av_disable = R.string.btn_av_disable;
    public static final int btn_av_ok = R.string.btn_av_ok;
    public static final int btn_av_uninstall = R.string.btn_av_uninstall;
    public static final int lbl_anti_virus_card_heading_ui = R.string.lbl_anti_virus_card_heading_ui;
    public static final int lbl_av_delete_quarantined_files_desc = R.string.lbl_av_delete_quarantined_files_desc;
    public static final int lbl_av_quarantined_files = R.string.lbl_av_quarantined_files;
    public static final int lbl_av_quarantined_files_description = R.string.lbl_av_quarantined_files_description;
    public static final int lbl_av_scan_complete = R.string.lbl_av_scan_complete;
    public static final int lbl_av_scan_interrupted = R.string.lbl_av_scan_interrupted;
    public static final int lbl_av_scanning = R.string.lbl_av_scanning;
    public static final int lbl_av_scanning_in_background = R.string.lbl_av_scanning_in_background;
    public static final int lbl_av_status_first_scan = R.string.lbl_av_status_first_scan;
    public static final int lbl_av_status_phone_not_secure = R.string.lbl_av_status_phone_not_secure;
    public static final int lbl_av_status_phone_secure = R.string.lbl_av_status_phone_secure;
    public static final int lbl_av_tap_disable = R.string.lbl_av_tap_disable;
    public static final int lbl_av_threat_detect_count = R.string.lbl_av_threat_detect_count;
    public static final int lbl_av_threat_files_count = R.string.lbl_av_threat_files_count;
    public static final int lbl_av_threat_list_quarantined = R.string.lbl_av_threat_list_quarantined;
    public static final int lbl_av_threat_list_resolved = R.string.lbl_av_threat_list_resolved;
    public static final int lbl_av_threat_list_unresolved = R.string.lbl_av_threat_list_unresolved;
    public static final int lbl_av_threat_threats_found = R.string.lbl_av_threat_threats_found;
    public static final int msg_av_cancelling_prev_scan = R.string.msg_av_cancelling_prev_scan;
    public static final int phone_lbl_scan_threat_type_adware = R.string.phone_lbl_scan_threat_type_adware;
    public static final int phone_lbl_scan_threat_type_malware = R.string.phone_lbl_scan_threat_type_malware;
    public static final int phone_lbl_scan_threat_type_pua = R.string.phone_lbl_scan_threat_type_pua;
    public static final int scan_engine_url = R.string.scan_engine_url;
}
