package com.bratavio.platform.documentvault;

import com.bratavio.platform.R;

/**
 * Each constant holds the like-named R.id value for use with findViewById.
 */
public final class DocumentVaultIds {
    public static final int flFile = R.id.flFile;
    public static final int ivFileIcon = R.id.ivFileIcon;
    public static final int rvQhFileBrowser = R.id.rvQhFileBrowser;
    public static final int tvEmptyListMsg = R.id.tvEmptyListMsg;
    public static final int tvFileName = R.id.tvFileName;
    public static final int viewBlank = R.id.viewBlank;
}
