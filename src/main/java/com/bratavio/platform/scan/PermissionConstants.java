package com.bratavio.platform.scan;

import android.Manifest;

/**
 * Constants for permissions requested from the user, each paired with the
 * identifier used for it.
 */
public class PermissionConstants {
    /**
     * The storage permission name followed by its identifier.
     */
    public static final String storagePermissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD"};
}
