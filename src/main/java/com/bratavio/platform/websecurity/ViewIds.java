package com.bratavio.platform.websecurity;

import com.bratavio.platform.R;

/**
 * View ids of the web-security screens; each constant holds the id of the like-named R.id entry.
 */
public final class ViewIds {
    public static final int btnClose = R.id.btnClose;
    public static final int btnRestoreDefaults = R.id.btnRestoreDefaults;
    public static final int edData = R.id.edData;
    public static final int rvExcludedWebsites = R.id.rvExcludedWebsites;
    public static final int tvEmptyListMsg = R.id.tvEmptyListMsg;
    public static final int tvTitle = R.id.tvTitle;
    public static final int viewBlank = R.id.viewBlank;
}
