package com.bratavio.sdk.fingerprint;

import com.bratavio.platform.R;

/**
 * Drawable ids of the fingerprint icon. Each constant holds the id of the like-named R.drawable
 * entry.
 */
public final class FingerprintDrawables {
    public static final int ic_fp_40px = R.drawable.ic_fp_40px;
    public static final int ic_fingerprint_error = R.drawable.ic_fingerprint_error;
}
