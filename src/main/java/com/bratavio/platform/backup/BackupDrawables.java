package com.bratavio.platform.backup;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class BackupDrawables {
    public static final int failed_icon = R.drawable.failed_icon;
    public static final int ic_close_small = R.drawable.ic_close_small;
    public static final int phone_ic_correct = R.drawable.phone_ic_correct;
    public static final int success_icon = R.drawable.success_icon;

    private BackupDrawables() {
    }
}
