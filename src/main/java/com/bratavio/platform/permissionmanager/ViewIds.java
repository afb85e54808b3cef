package com.bratavio.platform.permissionmanager;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.id entry.
 */
public final class ViewIds {
    public static final int btnAction = R.id.btnAction;
    public static final int tvActionDesc = R.id.tvActionDesc;
    public static final int tvTitle = R.id.tvTitle;
}
