package com.bratavio.lib.apps.util;

import android.content.Context;

import com.bratavio.lib.file.StorageFile;

/**
 * Storage permission state as the data-move screens ask for it.
 */
public class PermissionUtils {

    /** True unless the last direct write test on external storage failed (see StorageFile). */
    public static boolean isPermissionSettingGranted(Context context) {
        return !StorageFile.isPermissionSettingDenied(context);
    }
}
