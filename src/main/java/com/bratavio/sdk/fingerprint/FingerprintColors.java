package com.bratavio.sdk.fingerprint;

import com.bratavio.platform.R;

/**
 * Colour ids of the fingerprint status text. Each constant holds the id of the like-named R.color
 * entry.
 */
public final class FingerprintColors {
    public static final int hint_color = R.color.hint_color;
    public static final int warning_color = R.color.warning_color;
}
