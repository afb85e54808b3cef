package com.bratavio.platform.galleryvault;

/**
 * Each constant holds the id of the like-named R.layout entry, for use with LayoutInflater.
 */
public final class Layouts {
    public static final int frg_gv_full_screen_image = R.layout.frg_gv_full_screen_image;
    public static final int frg_gv_full_screen_image_view = R.layout.frg_gv_full_screen_image_view;
    public static final int frg_gv_gallery = R.layout.frg_gv_gallery;
    public static final int list_item_bottom_pannel = R.layout.list_item_bottom_pannel;
    public static final int list_item_folder = R.layout.list_item_folder;
    public static final int list_item_gallery = R.layout.list_item_gallery;
}
