package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class AppAccessDrawables {
    public static final int img_brandname_green = R.drawable.img_brandname_green;
}
