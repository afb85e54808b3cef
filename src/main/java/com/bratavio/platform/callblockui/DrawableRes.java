package com.bratavio.platform.callblockui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableRes {
    public static final int ic_content_copy_white = R.drawable.ic_content_copy_white;
    public static final int ic_delete_white = R.drawable.ic_delete_white;
    public static final int ic_forward_white = R.drawable.ic_forward_white;
    public static final int ic_move_white = R.drawable.ic_move_white;
}
