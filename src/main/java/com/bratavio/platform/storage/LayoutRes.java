package com.bratavio.platform.storage;

import com.bratavio.platform.R;

/**
 * Resource ids of the storage module, read through R.
 */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int frg_storage_summary = R.layout.frg_storage_summary;
}
