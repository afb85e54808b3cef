package com.bratavio.sdk.intruder;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int view_intruder = R.layout.view_intruder;
}
