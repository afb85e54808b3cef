package com.bratavio.platform.websecurity;

import com.bratavio.platform.R;

/**
 * Drawables of the web-security screens; each constant holds the id of the like-named R.drawable
 * entry.
 */
public final class DrawableIds {
    public static final int ic_add_white = R.drawable.ic_add_white;
}
