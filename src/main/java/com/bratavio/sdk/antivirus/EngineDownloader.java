package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.content.res.AssetManager;

import com.bratavio.lib.logging.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the engine files shipped in the assets folder "engine" into the SDK's engine directory.
 * Files already there are kept (a signature update may have replaced them) unless the copy is
 * forced, as after an OS upgrade.
 */
class EngineDownloader {

    static void copyEngineFiles(Context context, boolean force) {
        File engineDir = new File(AntivirusController.getEnginePath());
        if (!engineDir.isDirectory() && !engineDir.mkdirs()) {
            LogHelper.log("AntivirusSDK", 5, "EngineDownloader: copyEngineFiles() : no engine directory");
            return;
        }
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list("engine");
            if (names == null) {
                return;
            }
            for (String name : names) {
                File target = new File(engineDir, name);
                if (!force && target.exists()) {
                    continue;
                }
                try (InputStream in = assets.open("engine/" + name); OutputStream out = new FileOutputStream(target)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    // a sub-directory of the asset tree cannot be opened as a file: skipped
                    LogHelper.logException("AntivirusSDK", 3, "EngineDownloader: copyEngineFiles() : " + name, e);
                }
            }
        } catch (IOException e) {
            LogHelper.logException("AntivirusSDK", 5, "EngineDownloader: copyEngineFiles()", e);
        }
    }
}
