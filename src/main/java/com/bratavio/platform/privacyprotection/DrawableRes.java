package com.bratavio.platform.privacyprotection;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableRes {
    public static final int ic_add_white = R.drawable.ic_add_white;
    public static final int ic_delete_white = R.drawable.ic_delete_white;
    public static final int ic_edit_grey = R.drawable.ic_edit_grey;
    public static final int ic_move_white = R.drawable.ic_move_white;
    public static final int ic_sms_failed_grey = R.drawable.ic_sms_failed_grey;
}
