package com.bratavio.platform.resources2;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class StringRes {
    public static final int app_name = R.string.app_name;
}
