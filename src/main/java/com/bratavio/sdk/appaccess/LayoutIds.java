package com.bratavio.sdk.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutIds {
    public static final int layout_keyboard = R.layout.layout_keyboard;
    public static final int phone_aa_password_screen = R.layout.phone_aa_password_screen;
}
