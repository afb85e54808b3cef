package com.bratavio.platform.resources;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class CallForwardNumberKeys {
    public static final int analytics_call_forward_disabled = R.string.analytics_call_forward_disabled;
    public static final int analytics_call_forward_enabled = R.string.analytics_call_forward_enabled;
    public static final int analytics_call_forward_rdm = R.string.analytics_call_forward_rdm;
    public static final int analytics_call_forward_sms = R.string.analytics_call_forward_sms;
    public static final int control_msg_start_forward = R.string.control_msg_start_forward;
    public static final int control_msg_stop_forward = R.string.control_msg_stop_forward;
    public static final int forwardAlwaysToNumber = R.string.forwardAlwaysToNumber;
    public static final int msg_cf_sms_disabled_response = R.string.msg_cf_sms_disabled_response;
    public static final int msg_cf_sms_enabled_response = R.string.msg_cf_sms_enabled_response;
}
