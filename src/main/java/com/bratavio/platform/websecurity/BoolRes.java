package com.bratavio.platform.websecurity;

import com.bratavio.platform.R;

/**
 * Boolean resources (setting defaults) of web security; each constant holds the id of the
 * like-named R.bool entry.
 */
public final class BoolRes {
    public static final int key_ws_bp_protection_is_enabled = R.bool.key_ws_bp_protection_is_enabled;
    public static final int key_ws_is_enabled = R.bool.key_ws_is_enabled;
    public static final int key_ws_set_default = R.bool.key_ws_set_default;
}
