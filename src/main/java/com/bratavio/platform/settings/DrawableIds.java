package com.bratavio.platform.settings;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableIds {
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_arrow_medium_down = R.drawable.ic_arrow_medium_down;
    public static final int ic_arrow_medium_up = R.drawable.ic_arrow_medium_up;
    public static final int ic_delete_white = R.drawable.ic_delete_white;
    public static final int ic_share = R.drawable.ic_share;
}
