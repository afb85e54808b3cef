package com.bratavio.platform.securedelete;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.layout entry.
 */
public final class LayoutRes {
    public static final int dlg_confirm_delete = R.layout.dlg_confirm_delete;
    public static final int frg_secure_delete = R.layout.frg_secure_delete;

    private LayoutRes() {
    }
}
