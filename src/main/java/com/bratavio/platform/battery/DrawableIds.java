package com.bratavio.platform.battery;

import com.bratavio.platform.R;

/**
 * Resource ids of the battery module, read through R.
 */
public final class DrawableIds {

    private DrawableIds() {
    }

    public static final int grid_select = R.drawable.grid_select;
    public static final int ic_wallpaper_1 = R.drawable.ic_wallpaper_1;
    public static final int ic_wallpaper_2 = R.drawable.ic_wallpaper_2;
    public static final int ic_wallpaper_3 = R.drawable.ic_wallpaper_3;
}
