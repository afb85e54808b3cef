package com.bratavio.platform.optimization;

import com.bratavio.platform.R;

/**
 * Resource ids of the optimization module, read through R.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int ic_one_tap = R.drawable.ic_one_tap;
    public static final int ic_uninstalled_app = R.drawable.ic_uninstalled_app;
    public static final int icon_end_f13 = R.drawable.icon_end_f13;
    public static final int icon_end_f14_16 = R.drawable.icon_end_f14_16;
    public static final int icon_end_f15 = R.drawable.icon_end_f15;
    public static final int icon_end_f17 = R.drawable.icon_end_f17;
    public static final int icon_end_f17_reverse = R.drawable.icon_end_f17_reverse;
    public static final int icon_end_f18 = R.drawable.icon_end_f18;
    public static final int icon_end_f18_reverse = R.drawable.icon_end_f18_reverse;
    public static final int icon_end_f19 = R.drawable.icon_end_f19;
    public static final int icon_end_f19_reverse = R.drawable.icon_end_f19_reverse;
    public static final int icon_loop_f10 = R.drawable.icon_loop_f10;
    public static final int icon_loop_f11 = R.drawable.icon_loop_f11;
    public static final int icon_loop_f2_12 = R.drawable.icon_loop_f2_12;
    public static final int icon_loop_f3 = R.drawable.icon_loop_f3;
    public static final int icon_loop_f4 = R.drawable.icon_loop_f4;
    public static final int icon_loop_f5 = R.drawable.icon_loop_f5;
    public static final int icon_loop_f6 = R.drawable.icon_loop_f6;
    public static final int icon_loop_f7 = R.drawable.icon_loop_f7;
    public static final int icon_loop_f8 = R.drawable.icon_loop_f8;
    public static final int icon_loop_f9 = R.drawable.icon_loop_f9;
    public static final int icon_start_f1 = R.drawable.icon_start_f1;
    public static final int icon_static_state = R.drawable.icon_static_state;
}
