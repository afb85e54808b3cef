package com.bratavio.sdk.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class StringIds {
    public static final int msg_invalid_password = R.string.msg_invalid_password;
}
