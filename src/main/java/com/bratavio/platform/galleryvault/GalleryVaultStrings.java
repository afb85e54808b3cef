package com.bratavio.platform.galleryvault;

/**
 * Each constant holds the id of the like-named R.plurals entry (read with getQuantityString).
 */
public final class GalleryVaultStrings {
    public static final int msg_gv_action_not_supported = R.plurals.msg_gv_action_not_supported;
    public static final int day = R.plurals.day;
}
