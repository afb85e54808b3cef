package com.bratavio.platform.appaccess;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.string entry.
 */
public final class StringResources {
    public static final int dlg_frg_add_app_to_block_list = R.string.dlg_frg_add_app_to_block_list;
}
