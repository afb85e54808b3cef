/*
 * Static wrappers that give dashboard code document vault state, the file browser fragment's class
 * name and an SDK shutdown.
 */
package com.bratavio.platform.alerts;

import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.documentvault.ui.filelist.FileBrowserFragment;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

/**
 * Bridges document vault functionality for the dashboard.
 */
public class DocumentVaultBridge {

    public static final String getDocumentVaultActivityName() {
        return FileBrowserFragment.class.getName();
    }

    public static final boolean isDocumentVaultEnabled() {
        return DocumentVaultUtils.isFilePresent2();
    }

    public static final void shutdownSdk() {
        // Any exception from clear is discarded, so callers never see a shutdown failure.
        try { DocumentVaultManager.clear(); } catch (Exception e) {}
    }
}
