package com.bratavio.platform.galleryvault;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class Drawables {
    public static final int grid_deselect = R.drawable.grid_deselect;
    public static final int grid_select = R.drawable.grid_select;
    public static final int ic_add_white = R.drawable.ic_add_white;
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_camera_alt_white_24dp = R.drawable.ic_camera_alt_white_24dp;
    public static final int ic_default_image_grey = R.drawable.ic_default_image_grey;
    public static final int ic_delete_white = R.drawable.ic_delete_white;
    public static final int ic_done_white_24dp = R.drawable.ic_done_white_24dp;
    public static final int ic_locked_folder = R.drawable.ic_locked_folder;
    public static final int ic_missingimage = R.drawable.ic_missingimage;
    public static final int ic_move_white = R.drawable.ic_move_white;
    public static final int ic_multi_locked_folder = R.drawable.ic_multi_locked_folder;
    public static final int ic_share_white = R.drawable.ic_share_white;
}
