package com.bratavio.platform.securedelete;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableRes {
    public static final int ic_close_small = R.drawable.ic_close_small;
    public static final int phone_ic_correct = R.drawable.phone_ic_correct;

    private DrawableRes() {
    }
}
