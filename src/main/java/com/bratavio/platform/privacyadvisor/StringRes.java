package com.bratavio.platform.privacyadvisor;

import com.bratavio.platform.R;

/**
 * Resource ids of the privacyadvisor module, read through R.
 */
public final class StringRes {

    private StringRes() {
    }

    public static final int analytics_privacy_advisor_disabled = R.string.analytics_privacy_advisor_disabled;
    public static final int analytics_privacy_advisor_enabled = R.string.analytics_privacy_advisor_enabled;
    public static final int analytics_privacy_advisor_main_settings = R.string.analytics_privacy_advisor_main_settings;
    public static final int analytics_privacy_advisor_settings = R.string.analytics_privacy_advisor_settings;
    public static final int btn_ok = R.string.btn_ok;
    public static final int lbl_no_apps_using_permission = R.string.lbl_no_apps_using_permission;
    public static final int lbl_privacy_advisor_heading = R.string.lbl_privacy_advisor_heading;
    public static final int lbl_privacy_advisor_title = R.string.lbl_privacy_advisor_title;
    public static final int msg_pa_feature_info = R.string.msg_pa_feature_info;
    public static final int msg_pa_privacy_adviser_disabled = R.string.msg_pa_privacy_adviser_disabled;
    public static final int title_pa_permissionlist = R.string.title_pa_permissionlist;
}
