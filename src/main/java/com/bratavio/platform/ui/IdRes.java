package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.id entry.
 */
public final class IdRes {
    public static final int spItems = R.id.spItems;
    public static final int tvTitle = R.id.tvTitle;
}
