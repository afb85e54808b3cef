package com.bratavio.platform.backup;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int layout_backup_base = R.layout.layout_backup_base;
    public static final int phone_bkup_restore_error = R.layout.phone_bkup_restore_error;
    public static final int phone_manual_backup_card = R.layout.phone_manual_backup_card;

    private LayoutRes() {
    }
}
