package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.anim entry.
 */
public final class AnimRes {
    public static final int bounce = R.anim.bounce;
    public static final int slide_in_top = R.anim.slide_in_top;
    public static final int slide_out_bottom = R.anim.slide_out_bottom;
}
