package com.bratavio.sdk.premium;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class Resources2 {
    public static final int ic_fortumo_logo = R.drawable.ic_fortumo_logo;
}
