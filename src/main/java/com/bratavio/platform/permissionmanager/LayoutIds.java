package com.bratavio.platform.permissionmanager;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutIds {
    public static final int frg_card_permissions = R.layout.frg_card_permissions;
    public static final int frg_permission_wizard = R.layout.frg_permission_wizard;
    public static final int scr_permission_sd_card_help = R.layout.scr_permission_sd_card_help;
}
