package com.bratavio.platform.documentvault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class DocumentVaultIcons {
    public static final int grid_deselect = R.drawable.grid_deselect;
    public static final int grid_select = R.drawable.grid_select;
    public static final int ic_add_white = R.drawable.ic_add_white;
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_delete_white = R.drawable.ic_delete_white;
    public static final int ic_doc = R.drawable.ic_doc;
    public static final int ic_done_white_24dp = R.drawable.ic_done_white_24dp;
    public static final int ic_folder = R.drawable.ic_folder;
    public static final int ic_generic = R.drawable.ic_generic;
    public static final int ic_info_outline_white = R.drawable.ic_info_outline_white;
    public static final int ic_move_white = R.drawable.ic_move_white;
    public static final int ic_pdf = R.drawable.ic_pdf;
    public static final int ic_ppt = R.drawable.ic_ppt;
    public static final int ic_share_white = R.drawable.ic_share_white;
    public static final int ic_txt = R.drawable.ic_txt;
    public static final int ic_xls = R.drawable.ic_xls;
}
