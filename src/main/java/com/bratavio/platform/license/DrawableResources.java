package com.bratavio.platform.license;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DrawableResources {
    public static final int ic_contact_black = R.drawable.ic_contact_black;
    public static final int ic_indicator_not_selected = R.drawable.ic_indicator_not_selected;
    public static final int ic_indicator_selected = R.drawable.ic_indicator_selected;
    public static final int ic_progress = R.drawable.ic_progress;
    public static final int walkthrough_1 = R.drawable.walkthrough_1;
    public static final int walkthrough_2a = R.drawable.walkthrough_2a;
    public static final int walkthrough_2b = R.drawable.walkthrough_2b;
    public static final int walkthrough_3 = R.drawable.walkthrough_3;
    public static final int walkthrough_4 = R.drawable.walkthrough_4;
    public static final int walkthrough_transition_animation = R.drawable.walkthrough_transition_animation;
}
