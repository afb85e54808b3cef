package com.bratavio.platform.vault;

import com.bratavio.platform.R;

/**
 * Each constant holds the id of the like-named R.drawable entry.
 */
public final class VaultDrawables {
    public static final int ic_appicon = R.drawable.ic_appicon;
    public static final int ic_secure_camera = R.drawable.ic_secure_camera;
    public static final int ic_vault_shortcut = R.drawable.ic_vault_shortcut;
}
