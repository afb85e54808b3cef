package com.bratavio.platform.ui;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.color entry.
 */
public final class ColorResources {
    public static final int activity_background_color = R.color.activity_background_color;
    public static final int card_promotional = R.color.card_promotional;
    public static final int card_state_good = R.color.card_state_good;
    public static final int card_state_low = R.color.card_state_low;
    public static final int card_state_ok = R.color.card_state_ok;
    public static final int color_white = R.color.color_white;
    public static final int state_good = R.color.state_good;
    public static final int state_low = R.color.state_low;
}
