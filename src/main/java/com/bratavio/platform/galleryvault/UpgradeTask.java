/*
 * Runs the gallery vault upgrade on its own thread: it marks the owner as upgrading, alters the
 * table, then encrypts each video id the controller returns, logging and skipping ids that throw
 * StorageException or InvalidKeyException. When the loop ends it clears the flag and nulls the
 * shared upgrader instance, so the next getInstance call builds a new one.
 */
package com.bratavio.platform.galleryvault;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.platform.ApplicationManager;
import java.security.InvalidKeyException;
import java.util.ArrayList;

class UpgradeTask implements Runnable {

    final GalleryVaultUpgrader owner;

    UpgradeTask(GalleryVaultUpgrader upgrader) {
        owner = upgrader;
    }

    @Override
    public void run() {
        owner.upgrading = true;
        GalleryVaultController.alterTableForUpgrade();
        LogHelper.log("CAT_GALLERY_VAULT",
                3,
                "Start Upgrade : Added column");
        ArrayList<Long> idList = GalleryVaultController.getVideoIds();
        // A null list skips the loop, yet the flag is still cleared below.
        if (idList != null) {
            for (Long id : idList) {
                final long mediaId = id;
                LogHelper.log(
                        "CAT_GALLERY_VAULT",
                        1,
                        "Start Upgrade : Encrypting MediaId" + mediaId);

                // Failures are caught per id, so one failing item does not stop the remaining
                // ones.
                try {
                    GalleryVaultController.encryptMediaById(
                            ApplicationManager.getAppContext(), mediaId);
                } catch (StorageException e) {
                    LogHelper.logException(
                            "CAT_GALLERY_VAULT",
                            5,
                            "Start Upgrade : ", e);
                } catch (InvalidKeyException e) {
                    LogHelper.logException(
                            "CAT_GALLERY_VAULT",
                            5,
                            "Cipher key is empty : ", e);
                }
            }
        }
        owner.upgrading = false;
        GalleryVaultUpgrader.instance = null;

    }

}
