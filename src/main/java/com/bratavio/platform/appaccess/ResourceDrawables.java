package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class ResourceDrawables {
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_switch_off = R.drawable.ic_switch_off;
    public static final int ic_switch_on = R.drawable.ic_switch_on;
}
