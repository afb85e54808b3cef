package com.bratavio.sdk.fingerprint;

import com.bratavio.platform.R;

/**
 * String ids of the fingerprint prompt. Each constant holds the id of the like-named R.string
 * entry.
 */
public final class FingerprintStrings {
    public static final int fingerprint_hint = R.string.fingerprint_hint;
    public static final int fingerprint_not_recognized = R.string.fingerprint_not_recognized;
}
