package com.bratavio.platform.movetosdcard;

import com.bratavio.platform.R;

/**
 * Resource ids of the movetosdcard module, read through R.
 */
public final class DrawableRes {

    private DrawableRes() {
    }

    public static final int ic_close_small = R.drawable.ic_close_small;
    public static final int phone_ic_correct = R.drawable.phone_ic_correct;
}
