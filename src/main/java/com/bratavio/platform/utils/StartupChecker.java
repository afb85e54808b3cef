package com.bratavio.platform.utils;

import com.bratavio.java.asset.AssetCopier;

/**
 * Copies the assets if they are not cached yet.
 */
final class StartupChecker implements Runnable {

    @Override
    public void run() {
        // Copying happens only when the cache is absent, so later runs do nothing.
        if (!AssetCopier.isCached()) {
            AssetCopier.copyAssets();
        }
    }
}
