package com.bratavio.platform.callblockui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableIds {
    public static final int ic_add_white = R.drawable.ic_add_white;
    public static final int ic_call_black_18dp = R.drawable.ic_call_black_18dp;
    public static final int ic_chat_black_18dp = R.drawable.ic_chat_black_18dp;
    public static final int ic_contact_black = R.drawable.ic_contact_black;
    public static final int ic_delete_white = R.drawable.ic_delete_white;
}
