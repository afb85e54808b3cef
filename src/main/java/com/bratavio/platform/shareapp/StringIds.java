package com.bratavio.platform.shareapp;

import com.bratavio.platform.R;

/**
 * Resource ids of this module, read through R.
 */
public final class StringIds {

    private StringIds() {
    }

    public static final int analytics_share_app_bt_selected = R.string.analytics_share_app_bt_selected;
    public static final int analytics_share_app_dialog = R.string.analytics_share_app_dialog;
    public static final int analytics_share_app_nfc = R.string.analytics_share_app_nfc;
    public static final int analytics_share_app_nfc_selected = R.string.analytics_share_app_nfc_selected;
    public static final int analytics_share_app_other_selected = R.string.analytics_share_app_other_selected;
    public static final int analytics_share_app_wifi_selected = R.string.analytics_share_app_wifi_selected;
    public static final int app_share_heading = R.string.app_share_heading;
    public static final int lbl_bluetooth = R.string.lbl_bluetooth;
    public static final int lbl_nfc = R.string.lbl_nfc;
    public static final int lbl_other_apps = R.string.lbl_other_apps;
    public static final int lbl_select_app = R.string.lbl_select_app;
    public static final int lbl_share_app = R.string.lbl_share_app;
    public static final int lbl_share_app_subject = R.string.lbl_share_app_subject;
    public static final int lbl_share_app_text = R.string.lbl_share_app_text;
    public static final int lbl_wifi_direct = R.string.lbl_wifi_direct;
    public static final int msg_app_sharing_failed = R.string.msg_app_sharing_failed;
    public static final int msg_bt_not_supported = R.string.msg_bt_not_supported;
    public static final int msg_nfc_disabled = R.string.msg_nfc_disabled;
    public static final int msg_nfc_file_not_supported = R.string.msg_nfc_file_not_supported;
    public static final int msg_nfc_not_supported = R.string.msg_nfc_not_supported;
    public static final int msg_other_not_supported = R.string.msg_other_not_supported;
    public static final int msg_wifi_not_supported = R.string.msg_wifi_not_supported;
}
