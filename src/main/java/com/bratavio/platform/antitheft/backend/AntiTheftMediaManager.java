package com.bratavio.platform.antitheft.backend;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.io.File;

/**
 * The photos and recordings that anti-theft keeps in the app's storage: shared on request,
 * deleted when anti-theft is switched off.
 */
public class AntiTheftMediaManager {

    /** Anti-theft's media folders, under the app's internal and external files. */
    static File[] getAppFolders() {
        android.content.Context context = ApplicationManager.getAppContext();
        return new File[] { new File(context.getFilesDir(), "antitheft"),
                new File(context.getExternalFilesDir(null), "antitheft") };
    }

    public static void deleteAllAppFolders() {
        for (File folder : getAppFolders()) {
            delete(folder);
        }
        LogHelper.log("AT", 3, "AntiTheftMediaManager: media folders deleted");
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * A chooser that shares the image at the given URI, or at the given path through the app's
     * FileProvider; null for no path.
     */
    public static Intent createShareIntent(String imageUri) {
        if (imageUri == null) {
            return null;
        }
        android.content.Context context = ApplicationManager.getAppContext();
        Uri uri = imageUri.contains("://") ? Uri.parse(imageUri)
                : FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(imageUri));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(send, null);
    }
}
